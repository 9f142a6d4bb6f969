/*
 * Cancel button of the case-200 confirmation: closes the progress dialog and the confirmation
 * dialog, and leaves the token entity unsaved.
 */
package unnamed;

import android.content.DialogInterface;

import com.dorvenor.otp.activity.add.AddActivity;

public class DismissActivateListener implements
        android.content.DialogInterface.OnClickListener {
    final AddActivity activity;

    public DismissActivateListener(AddActivity addActivity) {
        activity = addActivity;
    }

    public void onClick(DialogInterface dialog, int which) {
        AddActivity.getProgressDialog(activity).dismiss();
        activity.confirmDialog.dismiss();
    }
}
