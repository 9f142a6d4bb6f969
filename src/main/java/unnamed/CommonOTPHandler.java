/*
 * Handler that applies countdown messages to the screen. Message 1 computes and shows a new OTP,
 * resets the countdown to the token interval and starts a new CommonOTPCountdownTask thread.
 * Message 2 only shows an OTP when none is there yet.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.dorvenor.otp.activity.token.CommonOTPActivity;

//口令卡处理手机令牌动态口令的handler
public class CommonOTPHandler extends Handler {

	final CommonOTPActivity activity;
	
	public CommonOTPHandler(CommonOTPActivity commonOTPActivity) {
		this.activity = commonOTPActivity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		// Period ended: compute a new OTP, reset the countdown to the token's interval and start a new
		// countdown thread.
		case 1:
			CommonOTPActivity.setCurrentOtp(activity, CommonOTPActivity.getComputedOtp(activity));
			activity.otpText.setText(CommonOTPActivity.getCurrentOtp(activity));
			activity.otpText.setTextSize(45);
			CommonOTPActivity.setRemainingSeconds(activity, activity.tokenInfo.getInterval());
			CommonOTPActivity.setTickRunnable(activity, new CommonOTPCountdownTask(activity));
			new Thread(CommonOTPActivity.getTickRunnable(activity)).start();
			break;

		case 2:
			// This runs every second, so a new OTP is computed only while the current value is
			// blank.
			if (!ValueUtil.isNotBlank(CommonOTPActivity.getCurrentOtp(activity))) {
				CommonOTPActivity.setCurrentOtp(activity, CommonOTPActivity.getComputedOtp(activity));
				activity.otpText.setText(CommonOTPActivity.getCurrentOtp(activity));
				activity.otpText.setTextSize(45);
			}
			break;
		}
		super.handleMessage(msg);
	}

	

}
