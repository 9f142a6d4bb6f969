package unnamed;

import android.content.DialogInterface;

import com.dorvenor.otp.activity.add.SetActPwdActivity;

public class StartSetPwdThreadListener implements
        android.content.DialogInterface.OnClickListener {
    final SetActPwdActivity activity;

    public StartSetPwdThreadListener(SetActPwdActivity setactpwdactivity) {
        activity = setactpwdactivity;
    }

    /**
     * Each click starts a new PwdActivateTokenThread, so repeated clicks run activations side by
     * side.
     */
    public void onClick(DialogInterface dialoginterface, int i) {
        (new PwdActivateTokenThread(activity)).start();
    }
}
