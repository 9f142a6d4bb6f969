/*
 * Handler that turns countdown messages into screen updates on the looper it was created on.
 * Message 1 computes a new OTP, shows it, resets the countdown and starts a new
 * ChallengeCountdownTask thread. Message 2 only fills in the OTP when none is shown.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.dorvenor.otp.activity.token.ChallengeTknLoginActivity;

//challenge 手机令牌处理动态口令的handler
public class ChallengeHandler extends Handler {
	
	final ChallengeTknLoginActivity activity;

	public ChallengeHandler(ChallengeTknLoginActivity challengeTknLoginActivity) {
		this.activity = challengeTknLoginActivity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		// Period ended: compute a new OTP, reset the countdown to the token's interval and start a
		// fresh countdown thread.
		case 1:
			ChallengeTknLoginActivity.setCurrentOtp(activity, ChallengeTknLoginActivity.getComputedOtp(activity));
			activity.otpText.setText(ChallengeTknLoginActivity.getCurrentOtp(activity));
			activity.otpText.setTextSize(45);			
			ChallengeTknLoginActivity.setRemainingSeconds(activity, activity.tokenInfo.getInterval());
			ChallengeTknLoginActivity.setTickRunnable(activity, new ChallengeCountdownTask(activity));
			new Thread(ChallengeTknLoginActivity.getTickRunnable(activity)).start();
			break;

		case 2:
			// Message 2 arrives every second, so a new OTP is computed only while the current
			// value is blank; otherwise the tick leaves the text as it is.
			if (!ValueUtil.isNotBlank(ChallengeTknLoginActivity.getCurrentOtp(activity))) {
				ChallengeTknLoginActivity.setCurrentOtp(activity, ChallengeTknLoginActivity.getComputedOtp(activity));
				activity.otpText.setText(ChallengeTknLoginActivity.getCurrentOtp(activity));
				activity.otpText.setTextSize(45);
			}	
			break;
		}
		super.handleMessage(msg);
	}
	
	

}
