package unnamed;

import android.content.DialogInterface;

import com.dorvenor.otp.activity.add.AddActivity;

/**
 * OK button of the overwrite prompt on the offline path. The progress dialog is still showing;
 * the thread's finally block dismisses it.
 */
public class ReactivateOkListener implements
        android.content.DialogInterface.OnClickListener {
    final AddActivity activity;

    public ReactivateOkListener(AddActivity addActivity) {
        activity = addActivity;
    }

    public void onClick(DialogInterface dialog, int which) {
        (new ActivateTokenThread(activity)).start();
    }
}
