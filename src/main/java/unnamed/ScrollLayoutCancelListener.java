/*
 * Dialog button handler for ScrollLayoutActivity. Any button it is attached to cancels the dialog,
 * which also fires the dialog's cancel listener if one is registered.
 */
package unnamed;

import android.content.DialogInterface;

import com.dorvenor.otp.activity.introduct.ScrollLayoutActivity;

/**
 * Listener for ScrollLayoutActivity dialogs: cancels the dialog.
 */
public class ScrollLayoutCancelListener implements DialogInterface.OnClickListener {

    final ScrollLayoutActivity activity;

    public ScrollLayoutCancelListener(ScrollLayoutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
