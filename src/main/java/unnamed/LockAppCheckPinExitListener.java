package unnamed;

import android.content.DialogInterface;

import com.dorvenor.otp.activity.main.App;
import com.dorvenor.otp.activity.main.LockAppCheckPinActivity;

/**
 * Listener for lock-app PIN check dialogs: exits the app on confirm.
 */
public class LockAppCheckPinExitListener implements DialogInterface.OnClickListener {

  final LockAppCheckPinActivity activity;

  public LockAppCheckPinExitListener(LockAppCheckPinActivity activity) {
    this.activity = activity;
  }

  /**
   * Callback triggered when user press 'yes' confirm button
   */
  public void onClick(DialogInterface dialog, int which) {
    // The activity finishes before exitApp; unlike BaseActivityExitListener, no System.exit
    // follows, so the process is not ended here.
    activity.finish();
    App.getInstance().exitApp();
  }
}
