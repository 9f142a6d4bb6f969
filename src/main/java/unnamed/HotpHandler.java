/*
 * Handles messages from HotpRefreshTask. Message 1 sets tick-enable and event-pending again, so
 * the next click is accepted, and cancels the activity's timer. Message 2 computes and shows an
 * OTP only while none is shown.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.dorvenor.otp.activity.token.HotpGenActivity;

public class HotpHandler extends Handler {

	final HotpGenActivity activity;

	public HotpHandler(HotpGenActivity hotpGenActivity) {
		this.activity = hotpGenActivity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			HotpGenActivity.setTickEnable(activity, true);
			HotpGenActivity.setEventPending(activity, true);
			HotpGenActivity.getTimer(activity).cancel();
			break;

		case 2:
			if (!ValueUtil.isNotBlank(HotpGenActivity.getCurrentOtp(activity))) {
				HotpGenActivity.setCurrentOtp(activity, HotpGenActivity.computeOtpFor(activity));
				HotpGenActivity.getOtpText(activity).setText(HotpGenActivity.getCurrentOtp(activity));
				HotpGenActivity.getOtpText(activity).setTextSize(45);
			}
			break;
		}
	}

}
