package unnamed;

import android.content.DialogInterface;

import com.dorvenor.otp.activity.add.AddActivity;

/**
 * Cancel button of the password prompt. It closes the progress dialog when one exists, then the
 * prompt.
 */
class CancelActivateListener implements
        android.content.DialogInterface.OnClickListener {
    final AddActivityHandler handler;

    CancelActivateListener(AddActivityHandler addactivityhandler) {
        handler = addactivityhandler;
    }

    public void onClick(DialogInterface dialoginterface, int i) {
        if (AddActivity.getProgressDialog(handler.activity) != null)
            AddActivity.getProgressDialog(handler.activity).dismiss();
        // confirmDialog is set in case 50 before this button can be shown.
        handler.activity.confirmDialog.dismiss();
    }
}
