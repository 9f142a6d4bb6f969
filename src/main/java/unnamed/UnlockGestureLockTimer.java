/*
 * Countdown for the gesture lock started by UnlockGestureLockRunnable. While time remains, the tip
 * shows it as minutes above 60 seconds, otherwise as seconds; it does not change the text color
 * while counting. At zero the tip shows the draw-gesture prompt in white. On finish the forgot
 * link and pattern view are re-enabled and the error count is reset to zero.
 */
package unnamed;

import android.graphics.Color;
import android.os.CountDownTimer;

import com.dorvenor.otp.activity.R;
import com.dorvenor.otp.activity.main.UnlockGesturePasswordActivity;

class UnlockGestureLockTimer extends CountDownTimer {

  final UnlockGestureLockRunnable owner;

  UnlockGestureLockTimer(UnlockGestureLockRunnable owner, long millisInFuture,
      long countDownInterval) {
    super(millisInFuture, countDownInterval);
    this.owner = owner;
  }

  public void onFinish() {
    UnlockGesturePasswordActivity.getForgetPwdText(owner.activity).setClickable(true);
    UnlockGesturePasswordActivity.getLockPatternView(owner.activity).setEnabled(true);
    UnlockGesturePasswordActivity.setErrorCount(owner.activity, 0);
  }

  public void onTick(long millisUntilFinished) {
    // Example: 302001 ms left gives 302 - 1 = 301 seconds.
    int seconds = (int) (millisUntilFinished / 1000) - 1;
    if (seconds > 0) {// Still locked
      String lockText = owner.activity.getResources().getString(R.string.act_safe_pwd_temp_lock);

      if (seconds > 60) {
        // Rounded up: 301 s is 5 minutes plus a 1 s remainder, so it shows 6.
        int minutes = seconds / 60 + ((seconds % 60) > 0 ? 1 : 0);
        UnlockGesturePasswordActivity.getTipText(owner.activity).setText(
            lockText + minutes
                + owner.activity.getResources().getString(R.string.act_minutes_retry));
      } else {
        UnlockGesturePasswordActivity.getTipText(owner.activity).setText(
            lockText + seconds + owner.activity.getResources().getString(R.string.act_second_retry));
      }
    } else {// Lock expired
      // At zero, the draw-gesture prompt is shown in white before onFinish re-enables input.
      UnlockGesturePasswordActivity.getTipText(owner.activity).setText(
          owner.activity.getResources().getString(R.string.act_draw_gesture_pwd));
      UnlockGesturePasswordActivity.getTipText(owner.activity).setTextColor(Color.WHITE);
    }
  }
}
