package unnamed;

import com.dorvenor.otp.activity.setting.TimeSetOfflineActivity;

/**
 * Once a second, until the screen is destroyed: the device time and the token time (device time
 * plus the stored offset), shown by TimeUpdateHandler.
 */
public class TimeTickThread extends Thread {

	final TimeSetOfflineActivity activity;

	public TimeTickThread(TimeSetOfflineActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		try {
			while (!TimeSetOfflineActivity.hasBeenDestroyed(activity)) {
				long now = System.currentTimeMillis();
				TimeSetOfflineActivity.setCurrentTimeText(activity, DateUtil.formatDateTime(now));
				TimeSetOfflineActivity.setMtokenText(activity,
						DateUtil.formatDateTime(now + 1000L * TimeSetOfflineActivity.getOffsetSeconds(activity)));
				TimeSetOfflineActivity.getTimeHandler(activity).sendEmptyMessage(1);
				Thread.sleep(1000);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
