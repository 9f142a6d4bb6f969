/*
 * Timer task that decrements the activity's countdown on each run and sends message 1 when the
 * count reaches zero. It then always sends message 2, so the run that reaches zero posts both, in
 * that order.
 */
package unnamed;

import android.os.Message;

import com.dorvenor.otp.activity.token.HotpGenActivity;

import java.util.TimerTask;

public class HotpRefreshTask extends TimerTask {

	final HotpGenActivity activity;
	
	public HotpRefreshTask(HotpGenActivity hotpGenActivity) {
		this.activity = hotpGenActivity;
	}

	@Override
	public void run() {

		if (HotpGenActivity.decrementCountdown(activity) == 0) {
			Message msg = new Message();
			msg.what = 1;
			HotpGenActivity.getTickHandler(activity).sendMessage(msg);
		}

		Message msg = new Message();
		msg.what = 2;
		HotpGenActivity.getTickHandler(activity).sendMessage(msg);

	}
}
