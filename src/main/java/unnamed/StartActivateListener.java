/*
 * Button handler that makes sure a progress dialog is showing on HandActiveActivity, then starts
 * the activation thread it was given.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.dorvenor.otp.activity.R;
import com.dorvenor.otp.activity.add.HandActiveActivity;

public class StartActivateListener implements
        android.content.DialogInterface.OnClickListener {
    final HandActiveActivity activity;
    final Thread thread;

    public StartActivateListener(HandActiveActivity handActiveActivity,
            Thread activateThread) {
        activity = handActiveActivity;
        thread = activateThread;
    }

    public void onClick(DialogInterface dialog, int which) {
        // The dialog is created before the thread starts because threads such as
        // HandActivateThread dismiss it in their finally block.
        if (HandActiveActivity.getProgressDialog(activity) == null)
            HandActiveActivity.setProgressDialog(
                    activity,
                    ProgressDialog
                            .show(activity,
                                    activity.getResources()
                                            .getString(
                                                    R.string.act_just_a_moment),
                                    activity.getResources().getString(
                                            R.string.act_is_activated), true));
        // A Thread object can be started only once, so a second click on the same listener makes
        // start throw IllegalThreadStateException.
        thread.start();
    }
}
