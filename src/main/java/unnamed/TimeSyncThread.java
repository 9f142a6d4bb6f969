/*
 * Thread that requests network time over SNTP, trying ntpServerUs first and then ntpServerCn, and
 * sets the activity's synced flag to show whether either answered. On success it stores the
 * rounded offset in seconds and writes it as the GMT drift of the config row, if that row exists.
 * In both cases it reports a success or error string through refreshTime.
 */
package unnamed;

import android.os.SystemClock;

import com.dorvenor.otp.activity.R;
import com.dorvenor.otp.activity.setting.TimeSetOnlineNowActivity;

//从网络获取最新的同步在线时间的线程
public class TimeSyncThread extends Thread {

	final TimeSetOnlineNowActivity activity;
	
	public TimeSyncThread(TimeSetOnlineNowActivity timeSetOnlineNowActivity) {
		this.activity = timeSetOnlineNowActivity;
	}

	@Override
	public void run() {
		long newTime = 0;
		SntpClient sntpClient = new SntpClient();
		if (sntpClient.requestTime(AppConstants.ntpServerUs, AppConstants.ntpTimeoutMillis)) {
			// The server time at the reply, plus the elapsed-realtime milliseconds since that
			// reply, gives the current network time. For example, ntpTime 1000000, reference 5000
			// and elapsed 7000 give 1002000.
			newTime = sntpClient.getNtpTime() + SystemClock.elapsedRealtime() - sntpClient.getNtpTimeReference();
			activity.synced = true;
		} else if (sntpClient.requestTime(AppConstants.ntpServerCn, AppConstants.ntpTimeoutMillis)) {
			newTime = sntpClient.getNtpTime() + SystemClock.elapsedRealtime() - sntpClient.getNtpTimeReference();
			activity.synced = true;
		} else {
			activity.synced = false;
		}

		boolean succeeded = false;
		String message = "";
		try {
			if (activity.synced) {
				// The offset is rounded to the nearest whole second: 2600 ms ahead gives 3, and
				// 1400 ms behind gives -1.
				TimeSetOnlineNowActivity.setOffsetSeconds(activity, (Math.round((newTime - System.currentTimeMillis()) / 1000.0)));
				OtpConfig otpConfig = TimeSetOnlineNowActivity.getDao(activity).query("1=1");
				if (ValueUtil.isNotNull(otpConfig)) {
					otpConfig.setGmtDrift(TimeSetOnlineNowActivity.getOffsetSeconds(activity));
					TimeSetOnlineNowActivity.getDao(activity).updateGmtDrift(otpConfig);
				}
				succeeded = true;
				message = activity.getResources().getString(R.string.timesync_success);
			} else {
				succeeded = false;
				message = activity.getResources().getString(R.string.timesync_error);
			}
			TimeSetOnlineNowActivity.refreshTime(activity, (succeeded ? "1" : "0"), message);

		} catch (Exception error) {

		}

	}
}
