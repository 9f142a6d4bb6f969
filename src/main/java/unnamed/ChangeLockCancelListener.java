/*
 * Handles the negative button of the switch-to-PIN dialog by cancelling the dialog, without
 * starting anything.
 */
package unnamed;

import android.content.DialogInterface;

import com.dorvenor.otp.activity.setting.SetOpenHandPwdActivity;

/**
 * Listener for the switch-to-PIN dialog: cancels the dialog.
 */
public class ChangeLockCancelListener implements DialogInterface.OnClickListener {

  final SetOpenHandPwdActivity activity;

  public ChangeLockCancelListener(SetOpenHandPwdActivity activity) {
    this.activity = activity;
  }

  public void onClick(DialogInterface dialog, int which) {
    // cancel rather than dismiss, so any cancel listener on the dialog also runs.
    dialog.cancel();
  }
}
