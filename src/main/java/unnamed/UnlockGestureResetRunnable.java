/*
 * Clears the drawn pattern from the view. It is posted one second after a wrong attempt and
 * removed again when a new gesture starts.
 */
package unnamed;

import com.dorvenor.otp.activity.main.UnlockGesturePasswordActivity;

/**
 * Runnable that resets the gesture password view.
 */
public class UnlockGestureResetRunnable implements Runnable {

  final UnlockGesturePasswordActivity activity;

  public UnlockGestureResetRunnable(UnlockGesturePasswordActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    UnlockGesturePasswordActivity.getLockPatternView(activity).clearPattern();
  }
}
