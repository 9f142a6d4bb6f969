/*
 * Thread that once a second formats device time shifted by the activity's offset seconds, stores
 * the text and sends message 1 to the UI handler to show it. It stops when interrupted.
 */
package unnamed;

import android.os.Message;

import com.dorvenor.otp.activity.setting.TimeSetOnlineNowActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

//获取最新的同步在线时间的线程
public class OnlineTimeThread extends Thread {

	final TimeSetOnlineNowActivity activity;
	
	public OnlineTimeThread(TimeSetOnlineNowActivity timeSetOnlineNowActivity) {
		this.activity = timeSetOnlineNowActivity;
	}

	@Override
	public void run() {
		try {
			do {
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// 获取本地此刻对应的时间
				long nowStdTimeMils = System.currentTimeMillis();
				// Until the activity is marked synced, the offset is fetched through OtpHelper
				// again on every pass; once synced, the stored offset is reused. For example, an
				// offset of 3 adds 3000 ms.
				if (activity.synced) {
					nowStdTimeMils += 1000L * TimeSetOnlineNowActivity.getOffsetSeconds(activity);
				} else {

					TimeSetOnlineNowActivity.setOffsetSeconds(activity, OtpHelper.getServerTimeOffset(activity));
					nowStdTimeMils += 1000L * TimeSetOnlineNowActivity.getOffsetSeconds(activity);

				}

				TimeSetOnlineNowActivity.setStandardTimeText(activity, formatter.format(new Date(nowStdTimeMils)));
				Message msg = new Message();
				msg.what = 1;
				TimeSetOnlineNowActivity.getUiHandler(activity).sendMessage(msg);

				Thread.sleep(1000);
			} while (!interrupted());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
