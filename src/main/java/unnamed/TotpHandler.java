/*
 * Handler that turns countdown messages into screen updates. Message 1 computes and shows a new
 * OTP, resets the remaining seconds from the token info and starts a new countdown thread. Message
 * 2 fills in an OTP only when none is shown.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.dorvenor.otp.activity.token.TotpGenActivity;

public class TotpHandler extends Handler {

	final TotpGenActivity activity;

	public TotpHandler(TotpGenActivity totpGenActivity) {
		this.activity = totpGenActivity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		// Countdown ended: new OTP, countdown reset to the token's interval, and a new
		// CountdownRunnable started on its own thread.
		case 1:
			TotpGenActivity.setCurrentOtp(activity, TotpGenActivity.generateOtp(activity));
			TotpGenActivity.getTokenView(activity).setText(TotpGenActivity.getCurrentOtp(activity));
			TotpGenActivity.getTokenView(activity).setTextSize(45);
			TotpGenActivity.setRemainingSeconds(activity, TotpGenActivity.getTokenInfo().getInterval());
			TotpGenActivity.setCountdownTask(activity, new CountdownRunnable(activity));
			new Thread(TotpGenActivity.getCountdownTask(activity)).start();
			break;

		case 2:
			// Ticks arrive every second, so a new OTP is computed here only while the current one
			// is blank; otherwise the view is left unchanged.
			if (!ValueUtil.isNotBlank(TotpGenActivity.getCurrentOtp(activity))) {
				TotpGenActivity.setCurrentOtp(activity, TotpGenActivity.generateOtp(activity));
				TotpGenActivity.getTokenView(activity).setText(TotpGenActivity.getCurrentOtp(activity));
				TotpGenActivity.getTokenView(activity).setTextSize(45);
			}
			break;
		}
		super.handleMessage(msg);
	}

}
