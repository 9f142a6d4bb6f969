package unnamed;

import android.content.DialogInterface;

import com.dorvenor.otp.activity.add.SetActPwdActivity;

public class StartSetPwdThreadListener implements
        android.content.DialogInterface.OnClickListener {
    final SetActPwdActivity activity;

    public StartSetPwdThreadListener(SetActPwdActivity setActPwdActivity) {
        activity = setActPwdActivity;
    }

    /**
     * Each click starts a new PwdActivateTokenThread, so repeated clicks run activations side by
     * side.
     */
    public void onClick(DialogInterface dialog, int which) {
        (new PwdActivateTokenThread(activity)).start();
    }
}
