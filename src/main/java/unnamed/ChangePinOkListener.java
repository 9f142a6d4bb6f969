package unnamed;

import android.content.DialogInterface;
import android.content.Intent;

import com.dorvenor.otp.activity.setting.SafeCheckPinActivity;
import com.dorvenor.otp.activity.setting.SafePinCodeActivity;

/**
 * Listener for the switch-to-gesture dialog: on confirm the PIN is checked first, and
 * SafeCheckPinActivity then opens the gesture setup.
 */
public class ChangePinOkListener implements DialogInterface.OnClickListener {

  final SafePinCodeActivity activity;

  public ChangePinOkListener(SafePinCodeActivity activity) {
    this.activity = activity;
  }

  public void onClick(DialogInterface dialog, int which) {
    activity.startActivity(new Intent(activity, SafeCheckPinActivity.class));
  }
}
