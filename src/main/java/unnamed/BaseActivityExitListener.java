package unnamed;

import android.content.DialogInterface;

import com.dorvenor.otp.activity.main.App;
import com.dorvenor.otp.activity.main.BaseActivity;

/**
 * Listener for base activity exit handling: exits the app and kills the process.
 */
public class BaseActivityExitListener implements DialogInterface.OnClickListener {

  final BaseActivity activity;

  public BaseActivityExitListener(BaseActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    activity.finish();
    App.getInstance().exitApp();
    // Unlike the other exit listeners here, this one also ends the process with status 0 after
    // exitApp.
    System.exit(0);
  }

}
