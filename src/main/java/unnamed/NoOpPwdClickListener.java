package unnamed;

import android.content.DialogInterface;

import com.dorvenor.otp.activity.add.SetActPwdActivity;

/**
 * A button listener that does nothing. The dialog just closes as buttons do by default.
 */
public class NoOpPwdClickListener implements
        android.content.DialogInterface.OnClickListener {
    final SetActPwdActivity activity;

    public NoOpPwdClickListener(SetActPwdActivity setactpwdactivity) {
        activity = setactpwdactivity;
    }

    public void onClick(DialogInterface dialoginterface, int i) {
    }
}
