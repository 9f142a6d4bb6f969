package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorvenor.otp.activity.main.App;

/**
 * Receives screen on/off broadcasts and updates the lock state.
 */
public class ScreenStateReceiver extends BroadcastReceiver {

  final App app;

  public ScreenStateReceiver(App app) {
    super();
    this.app = app;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    SessionTimeoutManager manager = SessionTimeoutManager.getInstance(app);
    String action = intent.getAction();
    // Screen off
    int lockType = manager.getLockType();
    // Lock state changes only when a lock type (PIN or gesture) is set; with none every
    // branch is skipped.
    if (Intent.ACTION_SCREEN_OFF.equals(action) && lockType != 0) {
      if (!manager.isLocked()) {
        manager.setLocked(true);
        // The start time is recorded only on the unlocked-to-locked change, so repeated screen-off
        // broadcasts keep the first time.
        manager.recordStartTime();
      }
    }
    // Screen on
    else if (Intent.ACTION_SCREEN_ON.equals(action) && lockType != 0) {
      if (manager.isLocked()) {
        manager.setLocked(false);
        // Runs only if a screen-off set the lock, so the timeout is checked against the time
        // recorded then.
        manager.checkTimeout();
      }
    }
    // System dialogs closed: nothing to do
    else if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action) && lockType != 0) {
    }
  }
}
