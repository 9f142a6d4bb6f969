/*
 * Button handler for the password screen: dismisses its progress dialog and then the tipDialog,
 * which SetPwdHandler's case 200 stores for its confirmation prompt. Nothing is saved.
 */
package unnamed;

import android.content.DialogInterface;

import com.dorvenor.otp.activity.add.SetActPwdActivity;

public class DismissPwdDialogsListener implements
        android.content.DialogInterface.OnClickListener {
    final SetActPwdActivity activity;

    public DismissPwdDialogsListener(SetActPwdActivity setActPwdActivity) {
        activity = setActPwdActivity;
    }

    public void onClick(DialogInterface dialog, int which) {
        SetActPwdActivity.getProgressDialog(activity).dismiss();
        activity.tipDialog.dismiss();
    }
}
