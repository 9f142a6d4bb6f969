package unnamed;

import android.content.DialogInterface;

import com.dorvenor.otp.activity.main.UnlockGesturePasswordActivity;

/**
 * Listener for gesture password dialogs: cancels the dialog.
 */
public class UnlockGestureCancelListener implements DialogInterface.OnClickListener {

  final UnlockGesturePasswordActivity activity;

  public UnlockGestureCancelListener(UnlockGesturePasswordActivity activity) {
    this.activity = activity;
  }

  /**
   * Callback triggered when user press 'cancel' button
   */
  public void onClick(DialogInterface dialog, int which) {
    // Closes only the dialog; the gesture unlock activity remains open underneath it.
    dialog.cancel();
  }
}
