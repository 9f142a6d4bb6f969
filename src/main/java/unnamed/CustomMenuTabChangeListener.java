/*
 * Recolors the custom menu's four tabs each time the selected tab changes. The new tab name is
 * compared with the four localized menu strings. The matching tab's icon and label turn blue, and
 * the other three turn gray. A name that matches none of the strings leaves every icon and label
 * as it was.
 */
package unnamed;

import android.widget.TabHost;

import com.dorvenor.otp.activity.R;
import com.dorvenor.otp.activity.main.CustomMenuTabActivity;

/**
 * Listener for custom menu tab changes: swaps tab icons and label colors.
 */
public class CustomMenuTabChangeListener implements TabHost.OnTabChangeListener {

  /**
   * Source of the resources and of the icon and label views, which are read through
   * CustomMenuTabActivity's static getters.
   */
  final CustomMenuTabActivity activity;

  public CustomMenuTabChangeListener(CustomMenuTabActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onTabChanged(String tabName) {
    // The strings are read again on every change. Matching uses equals, so each tab's tag must be
    // exactly one of these four strings.
    String add = activity.getResources().getString(R.string.menu_add);
    String otp = activity.getResources().getString(R.string.menu_otp);
    String setting = activity.getResources().getString(R.string.menu_set);
    String about = activity.getResources().getString(R.string.menu_info);
    // At most one branch runs. A null tab name fails all four equals checks, so nothing is
    // recolored.
    if (add.equals(tabName)) {
      // Active tabs use the blue drawable and the rest the gray one.
      CustomMenuTabActivity.getAddIcon(activity).setImageResource(R.drawable.tab_add_blue);
      CustomMenuTabActivity.getOtpIcon(activity).setImageResource(R.drawable.tab_otp_gray);
      CustomMenuTabActivity.getSettingIcon(activity).setImageResource(R.drawable.tab_setting_gray);
      CustomMenuTabActivity.getAboutIcon(activity).setImageResource(R.drawable.tab_about_gray);

      // Labels follow the same rule as the icons: blue for the selected tab, gray for the other
      // three.
      CustomMenuTabActivity.getAddLabel(activity).setTextColor(
          activity.getResources().getColor(R.color.blue));
      CustomMenuTabActivity.getOtpLabel(activity).setTextColor(
          activity.getResources().getColor(R.color.gray));
      CustomMenuTabActivity.getSettingLabel(activity).setTextColor(
          activity.getResources().getColor(R.color.gray));
      CustomMenuTabActivity.getAboutLabel(activity).setTextColor(
          activity.getResources().getColor(R.color.gray));
    } else if (otp.equals(tabName)) {
      // OTP tab selected: the same blue/gray pattern as above, with the OTP icon and label
      // highlighted.
      CustomMenuTabActivity.getOtpIcon(activity).setImageResource(R.drawable.tab_otp_blue);
      CustomMenuTabActivity.getAddIcon(activity).setImageResource(R.drawable.tab_add_gray);
      CustomMenuTabActivity.getSettingIcon(activity).setImageResource(R.drawable.tab_setting_gray);
      CustomMenuTabActivity.getAboutIcon(activity).setImageResource(R.drawable.tab_about_gray);

      CustomMenuTabActivity.getOtpLabel(activity).setTextColor(
          activity.getResources().getColor(R.color.blue));
      CustomMenuTabActivity.getAddLabel(activity).setTextColor(
          activity.getResources().getColor(R.color.gray));
      CustomMenuTabActivity.getSettingLabel(activity).setTextColor(
          activity.getResources().getColor(R.color.gray));
      CustomMenuTabActivity.getAboutLabel(activity).setTextColor(
          activity.getResources().getColor(R.color.gray));
    } else if (setting.equals(tabName)) {
      // Settings tab selected: the settings icon and label turn blue, and add, OTP and about turn
      // gray.
      CustomMenuTabActivity.getSettingIcon(activity).setImageResource(R.drawable.tab_setting_blue);
      CustomMenuTabActivity.getAddIcon(activity).setImageResource(R.drawable.tab_add_gray);
      CustomMenuTabActivity.getOtpIcon(activity).setImageResource(R.drawable.tab_otp_gray);
      CustomMenuTabActivity.getAboutIcon(activity).setImageResource(R.drawable.tab_about_gray);

      CustomMenuTabActivity.getSettingLabel(activity).setTextColor(
          activity.getResources().getColor(R.color.blue));
      CustomMenuTabActivity.getAddLabel(activity).setTextColor(
          activity.getResources().getColor(R.color.gray));
      CustomMenuTabActivity.getOtpLabel(activity).setTextColor(
          activity.getResources().getColor(R.color.gray));
      CustomMenuTabActivity.getAboutLabel(activity).setTextColor(
          activity.getResources().getColor(R.color.gray));
    } else if (about.equals(tabName)) {
      // About tab selected: the about icon and label turn blue, and the other three tabs turn
      // gray.
      CustomMenuTabActivity.getAboutIcon(activity).setImageResource(R.drawable.tab_about_blue);
      CustomMenuTabActivity.getAddIcon(activity).setImageResource(R.drawable.tab_add_gray);
      CustomMenuTabActivity.getOtpIcon(activity).setImageResource(R.drawable.tab_otp_gray);
      CustomMenuTabActivity.getSettingIcon(activity).setImageResource(R.drawable.tab_setting_gray);

      CustomMenuTabActivity.getAboutLabel(activity).setTextColor(
          activity.getResources().getColor(R.color.blue));
      CustomMenuTabActivity.getAddLabel(activity).setTextColor(
          activity.getResources().getColor(R.color.gray));
      CustomMenuTabActivity.getOtpLabel(activity).setTextColor(
          activity.getResources().getColor(R.color.gray));
      CustomMenuTabActivity.getSettingLabel(activity).setTextColor(
          activity.getResources().getColor(R.color.gray));
    }
  }

}
