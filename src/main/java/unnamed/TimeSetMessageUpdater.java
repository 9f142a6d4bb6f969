/*
 * Runnable that dismisses the activity's progress dialog, then shows the activity's alert builder
 * with the given message. Because it works on dialogs, it has to run on the UI thread.
 */
package unnamed;

import com.dorvenor.otp.activity.setting.TimeSetOnlineNowActivity;

//关闭进度框并弹出提示信息
public class TimeSetMessageUpdater implements Runnable {

	final TimeSetOnlineNowActivity activity;

	final String message;

	public TimeSetMessageUpdater (TimeSetOnlineNowActivity timeSetOnlineNowActivity, String message) {
		this.activity = timeSetOnlineNowActivity;
		this.message = message;
	}
	
	@Override
	public void run() {
		TimeSetOnlineNowActivity.getProgressDialog(activity).dismiss();
		activity.alertBuilder.setMessage(message);
		activity.alertBuilder.show();
	}
}
