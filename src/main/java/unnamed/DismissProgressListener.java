/*
 * Button handler that dismisses only HandActiveActivity's progress dialog, which it reads through
 * the static accessor at click time.
 */
package unnamed;

import android.content.DialogInterface;

import com.dorvenor.otp.activity.add.HandActiveActivity;

public class DismissProgressListener implements
        android.content.DialogInterface.OnClickListener {
    final HandActiveActivity activity;

    public DismissProgressListener(HandActiveActivity handActiveActivity) {
        activity = handActiveActivity;
    }

    public void onClick(DialogInterface dialog, int which) {
        HandActiveActivity.getProgressDialog(activity).dismiss();
    }
}
