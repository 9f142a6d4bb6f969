package unnamed;

import android.os.Handler;
import android.os.Message;

import com.dorvenor.otp.activity.setting.TimeSetOnlineActivity;

//同步在线时间/当前时间处理的handler
public class OnlineSyncHandler extends Handler {

	final TimeSetOnlineActivity activity;

	public OnlineSyncHandler(TimeSetOnlineActivity activity) {
		this.activity = activity;
	}

	/**
	 * Case 1 shows the device time plus the offset, case 2 the device time;
	 * TimeSetOnlineTickThread sets both texts.
	 */
	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			activity.standardTimeView.setText(TimeSetOnlineActivity.getStandardTimeText(activity));
		} else if (msg.what == 2) {
			activity.nowTimeView.setText(TimeSetOnlineActivity.getNowTimeText(activity));
		}
	}
}
