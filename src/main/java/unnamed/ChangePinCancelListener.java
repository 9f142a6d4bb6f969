/*
 * Handles the negative button of the switch-to-gesture dialog by cancelling the dialog, without
 * starting anything.
 */
package unnamed;

import android.content.DialogInterface;

import com.dorvenor.otp.activity.setting.SafePinCodeActivity;

/**
 * Listener for the switch-to-gesture dialog: cancels the dialog.
 */
public class ChangePinCancelListener implements DialogInterface.OnClickListener {

  final SafePinCodeActivity activity;

  public ChangePinCancelListener(SafePinCodeActivity activity) {
    this.activity = activity;
  }

  public void onClick(DialogInterface dialog, int which) {
    // cancel rather than dismiss, so any cancel listener on the dialog also runs.
    dialog.cancel();
  }
}
