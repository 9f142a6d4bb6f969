/*
 * Runnable, run on its own thread, that counts the activity's remaining seconds down once a
 * second. Each tick sends message 2 to tickHandler and updates the countdown view. At zero it
 * sends message 1 and ends, so the handler can restart the cycle. Calling setState(1) stops the
 * loop at its next check.
 */
package unnamed;

import android.os.Message;

import com.dorvenor.otp.activity.token.CommonOTPActivity;

//更新口令卡手机令牌倒数读秒的线程
public class CommonOTPCountdownTask implements Runnable {
	
	final CommonOTPActivity activity;
	
	public CommonOTPCountdownTask(CommonOTPActivity commonOTPActivity) {
		this.activity = commonOTPActivity;
		state = STATE_RUNNING;
	}

	@Override
	public void run() {
		// The loop also ends if the remaining seconds are larger than the period.
		while (CommonOTPActivity.getRemainingSeconds(activity) <= CommonOTPActivity.getPeriod(activity)
				&& !(state == STATE_STOP)) {
			if (CommonOTPActivity.getRemainingSeconds(activity) != 0) {
				Message msg = new Message();
				msg.what = 2;
				activity.tickHandler.sendMessage(msg);
				
				CommonOTPActivity.decrementRemainingSeconds(activity, 1);
				CommonOTPActivity.getCountdownView(activity)
						.setProgress(CommonOTPActivity.getRemainingSeconds(activity), CommonOTPActivity.getPeriod(activity));
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Message msg = new Message();
				msg.what = 1;
				activity.tickHandler.sendMessage(msg);
				break;
			}
		}

	}
	
	
	
	
	private static final int STATE_RUNNING = 0;
	private static final int STATE_STOP = 1;
	private volatile int state;

	public void setState(int state) {
		this.state = state;
	}
}
