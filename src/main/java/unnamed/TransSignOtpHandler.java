/*
 * Handles the countdown messages for TransSignOtpGenActivity. Message 1, sent when a countdown
 * reaches zero, makes a new OTP, shows it, resets the remaining seconds to the token's interval
 * and starts a fresh countdown thread. Message 2, sent on each tick, only makes and shows an OTP
 * when none is present.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.dorvenor.otp.activity.token.TransSignOtpGenActivity;

public class TransSignOtpHandler extends Handler {
    final TransSignOtpGenActivity activity;
    public TransSignOtpHandler(TransSignOtpGenActivity activity)
    {
        // The no-argument Handler constructor binds to the looper of the constructing thread, so
        // messages are handled on that thread.
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg)
    {
        switch (msg.what) {
            case 1:
                TransSignOtpGenActivity.setCurrentOtp(activity, TransSignOtpGenActivity.generateOtp(activity));
                activity.signOtpView.setText(TransSignOtpGenActivity.getCurrentOtp(activity));
                activity.signOtpView.setTextSize(45);

                // Restarting here keeps the cycle going, because each countdown runnable ends
                // after posting message 1.
                TransSignOtpGenActivity.setRemainingSeconds(activity, activity.tokenInfo.getInterval());
                TransSignOtpGenActivity.setCountdownTask(activity, new TransSignCountdownRunnable(activity));
                new Thread(TransSignOtpGenActivity.getCountdownTask(activity)).start();
                break;
            case 2:
                // Fills the display on a tick when no OTP exists yet; otherwise ticks leave the
                // shown code unchanged.
                if (!ValueUtil.isNotBlank(TransSignOtpGenActivity.getCurrentOtp(activity))) {
                    TransSignOtpGenActivity.setCurrentOtp(activity, TransSignOtpGenActivity.generateOtp(activity));
                    activity.signOtpView.setText(TransSignOtpGenActivity.getCurrentOtp(activity));
                    activity.signOtpView.setTextSize(45);
                }
                break;
        }
        super.handleMessage(msg);
    }
}
