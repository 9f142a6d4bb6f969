package unnamed;

import android.content.DialogInterface;

import com.dorvenor.otp.activity.main.App;
import com.dorvenor.otp.activity.main.LockScreenCheckPinActivity;

/**
 * Listener for lock-screen PIN check dialogs: exits the app on confirm.
 */
public class LockScreenCheckPinExitListener implements DialogInterface.OnClickListener {

  final LockScreenCheckPinActivity activity;

  public LockScreenCheckPinExitListener(LockScreenCheckPinActivity activity) {
    this.activity = activity;
  }

  /**
   * Callback triggered when user press 'yes' confirm button
   */
  public void onClick(DialogInterface dialog, int which) {
    // Finishes this activity, then asks the App singleton to exit; no System.exit follows here,
    // unlike BaseActivityExitListener.
    activity.finish();
    App.getInstance().exitApp();
  }
}
