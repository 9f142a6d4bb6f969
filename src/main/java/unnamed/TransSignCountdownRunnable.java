/*
 * Runs the once-per-second countdown for a TransSignOtpGenActivity on a worker thread. Each tick
 * posts message 2, lowers the remaining seconds and redraws the countdown view. Reaching zero
 * posts message 1, which makes the handler create a new OTP and start another of these runnables.
 */
package unnamed;

import android.os.Message;

import com.dorvenor.otp.activity.token.TransSignOtpGenActivity;

public class TransSignCountdownRunnable implements Runnable {
    final TransSignOtpGenActivity activity;
    /**
     * Set to 1 through setStopFlag from another thread; volatile makes the change visible at the
     * next loop check.
     */
    private volatile int stopFlag;     //结束标识符

    public TransSignCountdownRunnable(TransSignOtpGenActivity activity) {
        this.activity = activity;
        stopFlag = 0;
    }

    public void setStopFlag(int stopFlag) {
        this.stopFlag = stopFlag;
    }

    public void run()
    {
        // The loop exits once remaining seconds exceed the period or the stop flag is 1; if
        // remaining already exceeds the period, it never starts.
        while (!(TransSignOtpGenActivity.getRemainingSeconds(activity) > TransSignOtpGenActivity.getPeriod(activity) || stopFlag == 1))
        {
            // At zero, a single message 1 is sent and the loop breaks, so each runnable finishes
            // exactly one cycle.
            if (TransSignOtpGenActivity.getRemainingSeconds(activity) != 0)
            {
                Message msg = new Message();
                msg.what = 2;
                activity.tickHandler.sendMessage(msg);

                // The count is lowered before the view is drawn, so with a period of 30 the first
                // tick shows 29 of 30.
                TransSignOtpGenActivity.subtractRemainingSeconds(activity, 1);
                TransSignOtpGenActivity.getCountdownView(activity).setProgress(TransSignOtpGenActivity.getRemainingSeconds(activity),
                        TransSignOtpGenActivity.getPeriod(activity));

                try
                {
                    Thread.sleep(1000);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                Message msg = new Message();
                msg.what = 1;
                activity.tickHandler.sendMessage(msg);
                break;
            }
        }
    }
}
