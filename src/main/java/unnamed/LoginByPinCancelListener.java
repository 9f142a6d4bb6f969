/*
 * Dialog button handler for LoginByPinActivity. Any button it is attached to cancels the dialog,
 * which also fires the dialog's cancel listener.
 */
package unnamed;

import android.content.DialogInterface;

import com.dorvenor.otp.activity.main.LoginByPinActivity;

/**
 * Listener for PIN login dialogs: cancels the dialog.
 */
public class LoginByPinCancelListener implements DialogInterface.OnClickListener {

  final LoginByPinActivity activity;

  public LoginByPinCancelListener(LoginByPinActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.cancel();
  }
}
