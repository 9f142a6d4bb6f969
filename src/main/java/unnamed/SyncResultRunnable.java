package unnamed;

import com.dorvenor.otp.activity.setting.TimeSetOnlineActivity;

//关闭进度框并弹出提示信息
public class SyncResultRunnable implements Runnable {

	final TimeSetOnlineActivity activity;

	final String message;

	public SyncResultRunnable(TimeSetOnlineActivity activity, String message) {
		this.activity = activity;
		this.message = message;
	}

	/**
	 * Runs on the UI thread. A screen closed while the sync ran shows nothing.
	 */
	@Override
	public void run() {
		TimeSetOnlineActivity.getProgressDialog(activity).dismiss();
		if (TimeSetOnlineActivity.isActive(activity)) {
			activity.alertBuilder.setMessage(message).show();
		}
	}
}
