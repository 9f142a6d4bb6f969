/*
 * Cancel button of the case-50 prompt: dismisses the progress dialog if one exists, then the
 * confirmation dialog that AddActivityHandler stored in confirmDialog.
 */
package unnamed;

import android.content.DialogInterface;

import com.dorvenor.otp.activity.add.AddActivity;

class CancelActivateListener implements
        android.content.DialogInterface.OnClickListener {
    final AddActivityHandler handler;

    CancelActivateListener(AddActivityHandler addActivityHandler) {
        handler = addActivityHandler;
    }

    public void onClick(DialogInterface dialog, int which) {
        if (AddActivity.getProgressDialog(handler.activity) != null)
            AddActivity.getProgressDialog(handler.activity).dismiss();
        handler.activity.confirmDialog.dismiss();
    }
}
