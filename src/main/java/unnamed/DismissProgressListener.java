package unnamed;

import android.content.DialogInterface;

import com.dorvenor.otp.activity.add.HandActiveActivity;

/**
 * Closes the progress dialog. One must exist, as there is no null check.
 */
public class DismissProgressListener implements
        android.content.DialogInterface.OnClickListener {
    final HandActiveActivity activity;

    public DismissProgressListener(HandActiveActivity handactiveactivity) {
        activity = handactiveactivity;
    }

    public void onClick(DialogInterface dialoginterface, int i) {
        HandActiveActivity.getProgressDialog(activity).dismiss();
    }
}
