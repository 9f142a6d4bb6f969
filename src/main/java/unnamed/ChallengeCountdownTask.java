/*
 * Runnable, run on its own thread, that counts the activity's remaining seconds down once a
 * second. Each tick sends message 2 to the activity's tickHandler, steps the count and the
 * countdown view, then sleeps one second. When the count is zero it sends message 1 and ends, and
 * the handler starts a fresh task. Calling setState(1) stops the loop before its next pass.
 */
package unnamed;

import android.os.Message;

import com.dorvenor.otp.activity.token.ChallengeTknLoginActivity;

//更新Challenge/Response手机令牌倒数读秒的线程
public class ChallengeCountdownTask implements Runnable {
	
	final ChallengeTknLoginActivity activity;
	
	public ChallengeCountdownTask(ChallengeTknLoginActivity challengeTknLoginActivity) {
		this.activity = challengeTknLoginActivity;
		state = STATE_RUNNING;
	}

	@Override
	public void run() {
		// The loop also exits at once if the remaining seconds are above the period.
		while (ChallengeTknLoginActivity.getRemainingSeconds(activity) <= ChallengeTknLoginActivity.getPeriod(activity)
				&& !(state == STATE_STOP)) {
			if (ChallengeTknLoginActivity.getRemainingSeconds(activity) != 0) {
				Message msg = new Message();
				msg.what = 2;
				activity.tickHandler.sendMessage(msg);
				
				ChallengeTknLoginActivity.decrementRemainingSeconds(activity, 1);
				ChallengeTknLoginActivity.getCountdownView(activity)
						.setProgress(ChallengeTknLoginActivity.getRemainingSeconds(activity), ChallengeTknLoginActivity.getPeriod(activity));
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
