/*
 * Runs a once-per-second countdown on a worker thread for a TotpGenActivity. Each tick posts
 * message 2 to the activity's tickHandler, lowers the remaining seconds by one and redraws the
 * countdown view. When the count reaches zero it posts message 1 and the thread ends.
 */
package unnamed;

import android.os.Message;

import com.dorvenor.otp.activity.token.TotpGenActivity;

public class CountdownRunnable implements Runnable {
    final TotpGenActivity activity;
    /**
     * Written from another thread through setStopFlag; being volatile, the new value is seen at
     * the next loop check, so setting 1 stops the loop after at most one more sleep.
     */
    private volatile int stopFlag;     //结束标识符

    public CountdownRunnable(TotpGenActivity activity) {
        this.activity = activity;
        stopFlag = 0;
    }

    public void setStopFlag(int stopFlag) {
        this.stopFlag = stopFlag;
    }

    public void run()
    {
        // The loop runs while remaining seconds stay at or below the period and the stop flag is
        // not 1; if remaining already exceeds the period, no message is ever sent.
        while (!(TotpGenActivity.getRemainingSeconds(activity) > TotpGenActivity.getPeriod(activity) || stopFlag == 1))
        {
            // With 3 seconds left there are three ticks (3 to 2, 2 to 1, 1 to 0), each followed by
            // a one-second sleep; the next pass sees 0 and posts message 1.
            if (TotpGenActivity.getRemainingSeconds(activity) != 0)
            {
                Message msg = new Message();
                msg.what = 2;
                activity.tickHandler.sendMessage(msg);

                TotpGenActivity.subtractRemainingSeconds(activity, 1);
                TotpGenActivity.getCountdownView(activity).setProgress(TotpGenActivity.getRemainingSeconds(activity),
                        TotpGenActivity.getPeriod(activity));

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
