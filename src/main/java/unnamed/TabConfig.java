/*
 * Holds three parallel arrays indexed by tab position, giving each tab's icon, title string and
 * activity class; entries at the same index belong together, so all three arrays must be changed
 * in step.
 */
package unnamed;

import com.dorvenor.otp.activity.R;
import com.dorvenor.otp.activity.about.AboutActivity;
import com.dorvenor.otp.activity.add.AddActivity;
import com.dorvenor.otp.activity.setting.SettingActivity;
import com.dorvenor.otp.activity.token.TokenActivity;

/**
 * Tab config
 */

public final class TabConfig {
    public static int[] tabIcons = new int[]{
            R.drawable.tab_add_gray, R.drawable.tab_otp_gray,
            R.drawable.tab_setting_gray, R.drawable.tab_about_gray};
    public static int[] tabTitles = new int[]{
            R.string.menu_add, R.string.menu_otp, R.string.menu_set, R.string.menu_info
    };
    public static Class [] tabActivities = new Class[]{
            AddActivity.class, TokenActivity.class,
            SettingActivity.class, AboutActivity.class
    };
}
