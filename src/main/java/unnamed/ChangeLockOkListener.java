package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.dorvenor.otp.activity.main.UnlockGesturePasswordActivity;
import com.dorvenor.otp.activity.setting.SetOpenHandPwdActivity;

/**
 * Listener for the switch-to-PIN dialog: on confirm the gesture is checked with mark "4", whose
 * success opens the PIN setup.
 */
public class ChangeLockOkListener implements DialogInterface.OnClickListener {

  final SetOpenHandPwdActivity activity;

  public ChangeLockOkListener(SetOpenHandPwdActivity activity) {
    this.activity = activity;
  }

  public void onClick(DialogInterface dialog, int which) {
    Bundle bundle = new Bundle();
    bundle.putString("checkpwd_mark", "4");
    Intent intent = new Intent(activity, UnlockGesturePasswordActivity.class);
    intent.putExtras(bundle);
    activity.startActivity(intent);
  }
}
