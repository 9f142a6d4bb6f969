/*
 * On a click it dismisses the activity's progress dialog and the host activity's tip dialog, then
 * posts result "300" with message id 0 through postResultFor.
 */
package unnamed;

import android.content.DialogInterface;

import com.dorvenor.otp.activity.add.SetActPwdActivity;

/**
 * 确认操作监听器
 */
class SetActPwdConfirmListener implements DialogInterface.OnClickListener {
    final SetPwdHandler host;

    SetActPwdConfirmListener(SetPwdHandler host) {
        this.host = host;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SetActPwdActivity.getProgressDialog(this.host.activity).dismiss();
        this.host.activity.tipDialog.dismiss();
        SetActPwdActivity.postResultFor(this.host.activity, "300", 0);
    }
}
