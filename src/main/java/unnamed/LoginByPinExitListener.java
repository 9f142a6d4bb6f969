/*
 * Confirm handler for the PIN login dialog. It finishes the login activity first and then asks App
 * to exit; it does not call System.exit.
 */
package unnamed;

import android.content.DialogInterface;

import com.dorvenor.otp.activity.main.App;
import com.dorvenor.otp.activity.main.LoginByPinActivity;

/**
 * Listener for PIN login dialogs: exits the app on confirm.
 */
public class LoginByPinExitListener implements DialogInterface.OnClickListener {

  final LoginByPinActivity activity;

  public LoginByPinExitListener(LoginByPinActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    activity.finish();
    App.getInstance().exitApp();
  }
}
