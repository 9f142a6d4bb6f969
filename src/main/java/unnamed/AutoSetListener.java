package unnamed;

import android.view.View;
import android.widget.CompoundButton;

import com.dorvenor.otp.activity.setting.TimeSetOnlineActivity;

/**
 * Auto sync at launch on or off (otpconfig.autocalibration). The Wi-Fi-only row shows only while
 * it is on, and turning it off turns Wi-Fi-only off too, so no hidden flag keeps syncing.
 */
public class AutoSetListener implements CompoundButton.OnCheckedChangeListener {

	final TimeSetOnlineActivity activity;

	public AutoSetListener(TimeSetOnlineActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		TimeSetOnlineActivity.getPrefs(activity).setAutoCalibration(isChecked);
		TimeSetOnlineActivity.getWifiSetLayout(activity).setVisibility(isChecked ? View.VISIBLE : View.GONE);
		if (!isChecked) {
			TimeSetOnlineActivity.getWifiSetToggle(activity).setChecked(false);
		}
	}
}
