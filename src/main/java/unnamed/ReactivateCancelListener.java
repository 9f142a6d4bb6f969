package unnamed;

import android.content.DialogInterface;

import com.dorvenor.otp.activity.add.AddActivity;

/**
 * Cancel button of the overwrite prompt on the offline path. Nothing is saved; only the progress
 * dialog and the prompt are closed.
 */
public class ReactivateCancelListener implements
        android.content.DialogInterface.OnClickListener {
    final AddActivity activity;

    public ReactivateCancelListener(AddActivity addactivity) {
        activity = addactivity;
    }

    public void onClick(DialogInterface dialoginterface, int i) {
        AddActivity.getProgressDialog(activity).dismiss();
        activity.confirmDialog.dismiss();
    }
}
