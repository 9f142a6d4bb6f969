package unnamed;

import com.dorvenor.otp.activity.setting.TimeSetOnlineActivity;

/**
 * Once a second, until the screen is destroyed: the device time (handler case 2) and the device
 * time plus the offset (case 1). The offset is the synced one after a sync, else the stored one.
 */
public class TimeSetOnlineTickThread extends Thread {

	final TimeSetOnlineActivity activity;

	public TimeSetOnlineTickThread(TimeSetOnlineActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		try {
			while (TimeSetOnlineActivity.isActive(activity)) {
				long now = System.currentTimeMillis();
				if (!activity.synced) {
					TimeSetOnlineActivity.setOffsetSeconds(activity, OtpHelper.getServerTimeOffset(activity));
				}
				TimeSetOnlineActivity.setNowTimeText(activity, DateUtil.formatDateTime(now));
				TimeSetOnlineActivity.setStandardTimeText(activity,
						DateUtil.formatDateTime(now + 1000L * TimeSetOnlineActivity.getOffsetSeconds(activity)));
				TimeSetOnlineActivity.getUiHandler(activity).sendEmptyMessage(2);
				TimeSetOnlineActivity.getUiHandler(activity).sendEmptyMessage(1);
				Thread.sleep(1000);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
