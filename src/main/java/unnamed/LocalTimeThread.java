/*
 * Thread that once a second formats the device clock as yyyy-MM-dd HH:mm:ss, stores the text on
 * the activity and sends message 2 so the UI handler shows it.
 */
package unnamed;

import android.os.Message;

import com.dorvenor.otp.activity.setting.TimeSetOnlineNowActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LocalTimeThread extends Thread {

	final TimeSetOnlineNowActivity activity;

	public LocalTimeThread(TimeSetOnlineNowActivity timeSetOnlineNowActivity) {
		this.activity = timeSetOnlineNowActivity;
	}

	@Override
	public void run() {
		try {
			do {
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				// 获取本地此刻对应的时间
				long nowMillis = System.currentTimeMillis();
				TimeSetOnlineNowActivity.setNowTimeText(activity, formatter.format(new Date(nowMillis)));
				Message msg = new Message();
				msg.what = 2;
				TimeSetOnlineNowActivity.getUiHandler(activity).sendMessage(msg);
				// An interrupt during this sleep throws, so the catch ends the loop. An interrupt
				// between sleeps is caught by the interrupted() check instead.
				Thread.sleep(1000);
			} while (!interrupted());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
