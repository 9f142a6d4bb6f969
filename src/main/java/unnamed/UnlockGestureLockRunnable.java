/*
 * Clears and disables the pattern view, then starts an UnlockGestureLockTimer for the full
 * configured lock life. Time already elapsed is ignored. The timer is handed to the activity.
 */
package unnamed;

import com.dorvenor.otp.activity.main.UnlockGesturePasswordActivity;

/**
 * Runnable that locks the gesture password view and starts a countdown timer.
 */
public class UnlockGestureLockRunnable implements Runnable {

  final UnlockGesturePasswordActivity activity;

  public UnlockGestureLockRunnable(UnlockGesturePasswordActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    UnlockGesturePasswordActivity.getLockPatternView(activity).clearPattern();
    UnlockGesturePasswordActivity.getLockPatternView(activity).setEnabled(false);
    OtpConfig pwdErrorState = OtpHelper.getPwdErrorState(activity);
    int lockLife = pwdErrorState.getPasswordLockLife();
    // Two extra seconds are added. For example, a life of 300 gives 302000 ms, passed to the timer
    // as 302001 ms.
    lockLife = lockLife + 2;
    long outTime = lockLife * 1000;
    UnlockGesturePasswordActivity.setCountDownTimer(activity, new UnlockGestureLockTimer(this,
        outTime + 1, 1000).start());
  }
}
