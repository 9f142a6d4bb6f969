/*
 * Counts down a gesture lockout started by UnlockGestureTimerRunnable. While time remains, the tip
 * text shows it in red: as minutes above 60 seconds, otherwise as seconds. When the count reaches
 * zero, the tip returns to the white unlock prompt. On finish the forgot link and pattern view are
 * re-enabled and the activity's error count is reset.
 */
package unnamed;

import android.graphics.Color;
import android.os.CountDownTimer;

import com.dorvenor.otp.activity.R;
import com.dorvenor.otp.activity.main.UnlockGesturePasswordActivity;

class UnlockGestureCountDownTimer extends CountDownTimer {

  final UnlockGestureTimerRunnable owner;

  UnlockGestureCountDownTimer(UnlockGestureTimerRunnable owner, long millisInFuture,
      long countDownInterval) {
    super(millisInFuture, countDownInterval);
    this.owner = owner;
  }

  public void onFinish() {
    UnlockGesturePasswordActivity.getForgetPwdText(owner.activity).setClickable(true);
    UnlockGesturePasswordActivity.getLockPatternView(owner.activity).setEnabled(true);
    // Setting the count to zero gives the user the full number of attempts again before the next
    // lock.
    UnlockGesturePasswordActivity.setErrorCount(owner.activity, 0);
  }

  public void onTick(long millisUntilFinished) {
    // Example: 62001 ms left gives 62 - 1 = 61 seconds, which is shown as 2 minutes.
    int seconds = (int) (millisUntilFinished / 1000) - 1;
    if (seconds > 0) {// Still locked
      UnlockGesturePasswordActivity.getTipText(owner.activity).setTextColor(Color.RED);
      String lockText = owner.activity.getResources().getString(R.string.act_safe_pwd_temp_lock);

      if (seconds > 60) {
        // Rounded up: 61 s shows 2 minutes, and 120 s shows 2 minutes.
        int minutes = seconds / 60 + ((seconds % 60) > 0 ? 1 : 0);
        UnlockGesturePasswordActivity.getTipText(owner.activity).setText(
            lockText + minutes
                + owner.activity.getResources().getString(R.string.act_minutes_retry));
      } else {
        UnlockGesturePasswordActivity.getTipText(owner.activity).setText(
            lockText + seconds + owner.activity.getResources().getString(R.string.act_second_retry));
      }
    } else {// Lock expired
      // Restores the normal unlock prompt and its white color before onFinish runs.
      UnlockGesturePasswordActivity.getTipText(owner.activity).setText(
          owner.activity.getResources().getString(R.string.act_input_unlock_hpwd));
      UnlockGesturePasswordActivity.getTipText(owner.activity).setTextColor(Color.WHITE);
    }
  }
}
