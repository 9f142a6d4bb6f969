/*
 * Makes a long press on a view copy the activity's current OTP; returning true marks the press as
 * handled, so no normal click follows.
 */
package unnamed;

import android.view.View;

import com.dorvenor.otp.activity.token.TransSignOtpGenActivity;

public class TransSignLongClickListener implements View.OnLongClickListener{
    final TransSignOtpGenActivity activity;
    public TransSignLongClickListener(TransSignOtpGenActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View v)
    {
        activity.copyOtp();
        return true;
    }
}
