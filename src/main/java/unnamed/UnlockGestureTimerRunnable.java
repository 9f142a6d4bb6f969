/*
 * Gesture counterpart of LockAppLockRunnable. It clears and disables the pattern view, then, if a
 * lock start time is stored, starts an UnlockGestureCountDownTimer for the lock time still
 * remaining.
 */
package unnamed;

import com.dorvenor.otp.activity.main.UnlockGesturePasswordActivity;

/**
 * Runnable that starts a countdown for gesture password input.
 */
public class UnlockGestureTimerRunnable implements Runnable {

  final UnlockGesturePasswordActivity activity;

  public UnlockGestureTimerRunnable(UnlockGesturePasswordActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    UnlockGesturePasswordActivity.getLockPatternView(activity).clearPattern();
    UnlockGesturePasswordActivity.getLockPatternView(activity).setEnabled(false);
    OtpConfig pwdErrorState = OtpHelper.getPwdErrorState(activity);
    long lockTime = pwdErrorState.getPasswordLockTime();
    int lockLife = pwdErrorState.getPasswordLockLife();
    // With no stored start time, the view stays disabled and no timer starts.
    if (lockTime > 0) {
      long curTime = System.currentTimeMillis() / 1000;
      // Example: 100 s elapsed out of a 300 s life leaves 200, which becomes 202 and then 202001
      // ms.
      if (curTime - lockTime > 0 && curTime - lockTime < lockLife) {// The lock is not expired
        lockLife -= (curTime - lockTime);
      }
      lockLife = lockLife + 2;
      long outTime = lockLife * 1000;
      UnlockGesturePasswordActivity.setCountDownTimer(activity, new UnlockGestureCountDownTimer(this,
          outTime + 1, 1000).start());
    }
  }
}
