/*
 * Locks the lock-app PIN screen: it shows the lock time view and makes the PIN field, login button
 * and forgot-PIN link inert. If a lock start time is stored, it also starts a
 * LockAppCountDownTimer for the lock time still remaining and hands it to the activity.
 */
package unnamed;

import android.view.View;

import com.dorvenor.otp.activity.main.LockAppCheckPinActivity;

/**
 * Runnable that locks PIN login input and starts a countdown timer.
 */
public class LockAppLockRunnable implements Runnable {

  final LockAppCheckPinActivity activity;

  public LockAppLockRunnable(LockAppCheckPinActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    LockAppCheckPinActivity.getLockTimeView(activity).setVisibility(View.VISIBLE);
    LockAppCheckPinActivity.getPinInput(activity).setFocusable(false);
    LockAppCheckPinActivity.getLoginButton(activity).setClickable(false);
    LockAppCheckPinActivity.getForgetPinView(activity).setClickable(false);
    // Lock start time and lock life are read from the stored error state, both in seconds.
    OtpConfig config = OtpHelper.getPwdErrorState(activity);
    long lockTime = config.getPasswordLockTime();
    int lockLife = config.getPasswordLockLife();
    // With no stored start time, the controls stay disabled and no timer is started here.
    if (lockTime > 0) {
      long curTime = System.currentTimeMillis() / 1000;
      // Example: started 40 s ago with a 300 s life, so 260 s remain. If the start time is in the
      // future or the life has already passed, the full life is used.
      if (curTime - lockTime > 0 && curTime - lockTime < lockLife) {// The lock is not expired
        lockLife -= (curTime - lockTime);
      }
      // Example: 260 s becomes 262, so outTime is 262000 and the timer receives 262001 ms.
      lockLife = lockLife + 2;
      long outTime = lockLife * 1000;
      LockAppCheckPinActivity.setCountDownTimer(activity, new LockAppCountDownTimer(this,
          outTime + 1, 1000).start());
    }
  }
}
