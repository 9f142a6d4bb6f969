package unnamed;

import android.os.Handler;
import android.os.Message;

import com.dorvenor.otp.activity.setting.TimeSetOfflineActivity;

/**
 * Shows the texts TimeTickThread set: the device time and the token time.
 */
public class TimeUpdateHandler extends Handler {

	final TimeSetOfflineActivity activity;

	public TimeUpdateHandler(TimeSetOfflineActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		activity.currentTimeView.setText(TimeSetOfflineActivity.getCurrentTimeText(activity));
		activity.mtokenTimeView.setText(TimeSetOfflineActivity.getMtokenText(activity));
	}
}
