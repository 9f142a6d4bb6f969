/*
 * Counts down a PIN lockout on the lock-app PIN check screen. Each tick writes the remaining time
 * into the lock time view in red: as minutes while more than 60 seconds are left, otherwise as
 * seconds. The view is hidden once the count reaches zero, and resetView restores the screen when
 * the timer finishes.
 */
package unnamed;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.view.View;

import com.dorvenor.otp.activity.R;
import com.dorvenor.otp.activity.main.LockAppCheckPinActivity;

class LockAppCountDownTimer extends CountDownTimer {

  final LockAppLockRunnable owner;

  LockAppCountDownTimer(LockAppLockRunnable owner, long millisInFuture, long countDownInterval) {
    super(millisInFuture, countDownInterval);
    this.owner = owner;
  }

  public void onFinish() {
    LockAppCheckPinActivity.resetView(owner.activity);
  }

  public void onTick(long millisUntilFinished) {
    // Whole seconds minus one. For example, 262001 ms left gives 262 - 1 = 261.
    int seconds = (int) (millisUntilFinished / 1000) - 1;
    if (seconds > 0) {// Still locked
      LockAppCheckPinActivity.getLockTimeView(owner.activity).setTextColor(Color.RED);
      String lockText = owner.activity.getResources().getString(R.string.act_safe_pwd_temp_lock);

      if (seconds > 60) {
        // Minutes are rounded up. 61 s shows 2, 120 s shows 2, and 121 s shows 3. Exactly 60 s is
        // shown in seconds.
        int minutes = seconds / 60 + ((seconds % 60) > 0 ? 1 : 0);
        LockAppCheckPinActivity.getLockTimeView(owner.activity).setText(
            lockText + minutes
                + owner.activity.getResources().getString(R.string.act_minutes_retry));
      } else {
        LockAppCheckPinActivity.getLockTimeView(owner.activity).setText(
            lockText + seconds + owner.activity.getResources().getString(R.string.act_second_retry));
      }
    } else {// Lock expired
      // Hides the view for the last tick or two, before onFinish runs.
      LockAppCheckPinActivity.getLockTimeView(owner.activity).setVisibility(View.GONE);
    }
  }
}
