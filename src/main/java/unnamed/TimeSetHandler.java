/*
 * Handler that copies text prepared by the time threads into views. Message 1 sets the
 * standard-time view from OnlineTimeThread's text, and message 2 sets the current-time view from
 * LocalTimeThread's text. Each thread stores its text before it sends the message.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.dorvenor.otp.activity.setting.TimeSetOnlineNowActivity;

//同步在线时间/当前时间处理的handler
public class TimeSetHandler extends Handler {

	final TimeSetOnlineNowActivity activity;

	public TimeSetHandler(TimeSetOnlineNowActivity timeSetOnlineNowActivity) {
		this.activity = timeSetOnlineNowActivity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:// 更新在线时间
			activity.standardTimeView.setText(TimeSetOnlineNowActivity
					.getStandardTimeText(activity));

			break;
		case 2:// 显示当前时间
			activity.nowTimeView.setText(TimeSetOnlineNowActivity
					.getNowTimeText(activity));
			break;
		}
		super.handleMessage(msg);
	}

}
