/*
 * Stores the Wi-Fi-only sync switch each time it changes, writing the new state through the
 * activity's preferences object with no further check.
 */
package unnamed;

import android.widget.CompoundButton;

import com.dorvenor.otp.activity.setting.TimeSetOnlineActivity;

/**
 * Auto sync only over Wi-Fi on or off (otpconfig.iswificalibration).
 */
public class WifiSetListener implements CompoundButton.OnCheckedChangeListener {

	final TimeSetOnlineActivity activity;

	public WifiSetListener(TimeSetOnlineActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		TimeSetOnlineActivity.getPrefs(activity).setWifiCalibration(isChecked);
	}
}
