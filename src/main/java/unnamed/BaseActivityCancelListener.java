/*
 * Dialog button handler for a BaseActivity. Any button it is attached to cancels the dialog, which
 * also fires the dialog's cancel listener if one is set.
 */
package unnamed;

import android.content.DialogInterface;

import com.dorvenor.otp.activity.main.BaseActivity;

/**
 * Listener for base activity dialogs: cancels the dialog.
 */
public class BaseActivityCancelListener implements DialogInterface.OnClickListener {

  final BaseActivity activity;

  public BaseActivityCancelListener(BaseActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.cancel();
  }

}
