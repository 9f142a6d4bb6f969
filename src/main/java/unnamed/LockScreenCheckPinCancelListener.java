package unnamed;

import android.content.DialogInterface;

import com.dorvenor.otp.activity.main.LockScreenCheckPinActivity;

/**
 * Listener for lock-screen PIN check dialogs: cancels the dialog.
 */
public class LockScreenCheckPinCancelListener implements DialogInterface.OnClickListener {

  final LockScreenCheckPinActivity activity;

  public LockScreenCheckPinCancelListener(LockScreenCheckPinActivity activity) {
    this.activity = activity;
  }

  /**
   * Callback triggered when user press 'cancel' button
   */
  public void onClick(DialogInterface dialog, int which) {
    // Closes only the dialog; the lock screen PIN check activity remains open underneath it.
    dialog.cancel();
  }
}
