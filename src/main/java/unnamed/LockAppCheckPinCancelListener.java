package unnamed;

import android.content.DialogInterface;

import com.dorvenor.otp.activity.main.LockAppCheckPinActivity;

/**
 * Listener for lock-app PIN check dialogs: cancels the dialog.
 */
public class LockAppCheckPinCancelListener implements DialogInterface.OnClickListener {

  final LockAppCheckPinActivity activity;

  public LockAppCheckPinCancelListener(LockAppCheckPinActivity activity) {
    this.activity = activity;
  }

  /**
   * Callback triggered when user press 'cancel' button
   */
  public void onClick(DialogInterface dialog, int which) {
    // Closes only the dialog; the app lock PIN check activity remains open underneath it.
    dialog.cancel();
  }
}
