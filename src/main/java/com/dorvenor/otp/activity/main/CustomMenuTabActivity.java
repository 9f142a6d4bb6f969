/*
 * Hosts the app's main tabs, one per entry in TabConfig, each running its own activity. onCreate
 * registers with App so exitApp can finish this screen, then setupTabs builds the tabs.
 * createTabView keeps the icon and label of tabs 0 to 3 in fields. setupTabs colors those views
 * for the start tab, and the static getters hand them to code given this activity, such as the tab
 * change listener. The static tabHost lets selectTab switch tabs from elsewhere, and
 * App.pendingTab asks once for a tab when the screen is created.
 */
package com.dorvenor.otp.activity.main;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.dorvenor.otp.activity.R;

import unnamed.CustomMenuTabChangeListener;
import unnamed.OtpHelper;
import unnamed.TabConfig;
import unnamed.ValueUtil;

public class CustomMenuTabActivity extends TabActivity {
    /**
     * Static so that selectTab works without an instance. It holds the host of the most recently
     * set up instance until it is destroyed, so selectTab must run in between.
     */
    private static TabHost tabHost;
    /**
     * Filled only by createTabView, for indexes 0 to 3, and used without checks in setupTabs, so
     * TabConfig needs at least four tabs.
     */
    private ImageView addIcon;
    private ImageView otpIcon;
    private ImageView settingIcon;
    private ImageView aboutIcon;
    private TextView addLabel;
    private TextView otpLabel;
    private TextView settingLabel;
    private TextView aboutLabel;
    private LayoutInflater inflater;

    public static ImageView getAddIcon(CustomMenuTabActivity customMenuTabActivity) {
        return customMenuTabActivity.addIcon;
    }

    private void setupTabs(){
        tabHost = getTabHost();
        inflater = LayoutInflater.from(this);
        // tabTitles, tabIcons and tabActivities are read with the same index, so the other two
        // arrays must be at least as long as tabActivities.
        int count = TabConfig.tabActivities.length;
        // Build each tab from the config arrays in TabConfig.
        for (int i = 0; i < count; i++) {
            String label = getResources().getString(TabConfig.tabTitles[i]);
            TabHost.TabSpec spec = tabHost.newTabSpec(label)
                    .setIndicator(createTabView(i))
                    .setContent(createTabIntent(i));
            tabHost.addTab(spec);
        }
        // With saved token serials the screen opens on the otp tab (1), otherwise on the add tab
        // (0). The selected tab gets the blue icon and label; the rest get gray.
        if (ValueUtil.isNotEmpty(OtpHelper.getTokenSerials(this))) {
            // Index 1 is the tab whose views createTabView stored as otpIcon and otpLabel.
            tabHost.setCurrentTab(1);
            otpIcon.setImageResource(R.drawable.tab_otp_blue);
            addIcon.setImageResource(R.drawable.tab_add_gray);
            settingIcon.setImageResource(R.drawable.tab_setting_gray);
            aboutIcon.setImageResource(R.drawable.tab_about_gray);
            otpLabel.setTextColor(getResources().getColor(R.color.blue));
            addLabel.setTextColor(getResources().getColor(R.color.gray));
            settingLabel.setTextColor(getResources().getColor(R.color.gray));
            aboutLabel.setTextColor(getResources().getColor(R.color.gray));
        } else {
            tabHost.setCurrentTab(0);
            addIcon.setImageResource(R.drawable.tab_add_blue);
            otpIcon.setImageResource(R.drawable.tab_otp_gray);
            settingIcon.setImageResource(R.drawable.tab_setting_gray);
            aboutIcon.setImageResource(R.drawable.tab_about_gray);
            addLabel.setTextColor(getResources().getColor(R.color.blue));
            otpLabel.setTextColor(getResources().getColor(R.color.gray));
            settingLabel.setTextColor(getResources().getColor(R.color.gray));
            aboutLabel.setTextColor(getResources().getColor(R.color.gray));
        }
        // Set after the start tab is chosen, so that first selection bypasses the listener and its
        // colors are set by hand above. The selectTab call below does go through the listener.
        tabHost.setOnTabChangedListener(new CustomMenuTabChangeListener(this));

        // A pendingTab of 1 opens tab 2, the one whose views are stored as settingIcon and
        // settingLabel. Resetting it to 0 makes the request apply to one creation only.
        if (App.getInstance().pendingTab == 1) {
            selectTab(2);
            App.getInstance().pendingTab = 0;
        }
    }

    public static void selectTab(int tabIndex) {
        tabHost.setCurrentTab(tabIndex);
    }

    private View createTabView(int index) {
        View tabView = inflater.inflate(R.layout.tab_item_view, null);

        ImageView icon = (ImageView) tabView.findViewById(R.id.imageview);
        TextView title = (TextView) tabView.findViewById(R.id.textview);

        // Indexes above 3 still get a view, but no field keeps it.
        if (index == 0) {
            addIcon = icon;
            addLabel = title;
        } else if (index == 1) {
            otpIcon = icon;
            otpLabel = title;
        } else if (index == 2) {
            settingIcon = icon;
            settingLabel = title;
        } else if (index == 3) {
            aboutIcon = icon;
            aboutLabel = title;
        }

        if (icon != null) {
            icon.setImageResource(TabConfig.tabIcons[index]);
        }
        // Unlike the icon, the title view is used without a null check, so the layout must contain
        // R.id.textview.
        title.setText(TabConfig.tabTitles[index]);
        return tabView;
    }

    public static ImageView getOtpIcon(CustomMenuTabActivity customMenuTabActivity) {
        return customMenuTabActivity.otpIcon;
    }

    private Intent createTabIntent(int index) {
        // Each tab's content is a new activity of the class at the same index, run inside this
        // TabActivity.
        return new Intent(this, TabConfig.tabActivities[index]);
    }

    public static ImageView getSettingIcon(CustomMenuTabActivity customMenuTabActivity) {
        return customMenuTabActivity.settingIcon;
    }

    public static ImageView getAboutIcon(CustomMenuTabActivity customMenuTabActivity) {
        return customMenuTabActivity.aboutIcon;
    }

    public static TextView getAddLabel(CustomMenuTabActivity customMenuTabActivity) {
        return customMenuTabActivity.addLabel;
    }

    public static TextView getOtpLabel(CustomMenuTabActivity customMenuTabActivity) {
        return customMenuTabActivity.otpLabel;
    }

    public static TextView getSettingLabel(CustomMenuTabActivity customMenuTabActivity) {
        return customMenuTabActivity.settingLabel;
    }

    public static TextView getAboutLabel(CustomMenuTabActivity customMenuTabActivity) {
        return customMenuTabActivity.aboutLabel;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_tab_layout);
        // Registration stores only a weak reference, so App does not keep this screen alive after
        // it is destroyed.
        App.getInstance().registerActivity(this);
        setupTabs();
    }

    @Override
    protected void onDestroy() {
        // Lets the host go unless a newer instance has already set up its own.
        if (tabHost == getTabHost()) {
            tabHost = null;
        }
        super.onDestroy();
    }
}
