package unnamed;

import android.content.DialogInterface;

import com.dorvenor.otp.activity.main.App;
import com.dorvenor.otp.activity.main.UnlockGesturePasswordActivity;

/**
 * Listener for the gesture screen's exit dialog: exits the app on confirm.
 */
public class UnlockGestureConfirmListener implements DialogInterface.OnClickListener {

  final UnlockGesturePasswordActivity activity;

  public UnlockGestureConfirmListener(UnlockGesturePasswordActivity activity) {
    this.activity = activity;
  }

  public void onClick(DialogInterface dialog, int which) {
    activity.finish();
    App.getInstance().exitApp();
  }
}
