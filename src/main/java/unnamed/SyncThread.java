package unnamed;

import android.os.SystemClock;

import com.dorvenor.otp.activity.R;
import com.dorvenor.otp.activity.setting.TimeSetOnlineActivity;

//从网络获取最新的同步在线时间的线程
public class SyncThread extends Thread {

	final TimeSetOnlineActivity activity;

	public SyncThread(TimeSetOnlineActivity activity) {
		this.activity = activity;
	}

	/**
	 * Asks the first NTP server, then the second; on success stores the rounded offset (seconds)
	 * as gmtDrift in the first config row, if one exists. Then shows success or failure.
	 */
	@Override
	public void run() {
		SntpClient sntpClient = new SntpClient();
		activity.synced = sntpClient.requestTime(AppConstants.ntpServerUs, AppConstants.ntpTimeoutMillis)
				|| sntpClient.requestTime(AppConstants.ntpServerCn, AppConstants.ntpTimeoutMillis);
		int message = R.string.timesync_error;
		if (activity.synced) {
			long newTime = sntpClient.getNtpTime() + SystemClock.elapsedRealtime() - sntpClient.getNtpTimeReference();
			TimeSetOnlineActivity.setOffsetSeconds(activity, Math.round((newTime - System.currentTimeMillis()) / 1000.0));
			OtpConfig otpConfig = TimeSetOnlineActivity.getDao(activity).query("1=1");
			if (ValueUtil.isNotNull(otpConfig)) {
				otpConfig.setGmtDrift(TimeSetOnlineActivity.getOffsetSeconds(activity));
				TimeSetOnlineActivity.getDao(activity).updateGmtDrift(otpConfig);
			}
			message = R.string.timesync_success;
		}
		TimeSetOnlineActivity.refreshTime(activity, activity.synced ? "1" : "0", activity.getString(message));
	}
}
