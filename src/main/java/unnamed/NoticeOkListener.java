package unnamed;

import android.content.DialogInterface;

import com.dorvenor.otp.activity.add.AddActivity;

/**
 * A button listener that does nothing. The dialog just closes as buttons do by default.
 */
public class NoticeOkListener implements
        android.content.DialogInterface.OnClickListener {
    final AddActivity activity;

    public NoticeOkListener(AddActivity addactivity) {
        activity = addactivity;
    }

    public void onClick(DialogInterface dialoginterface, int i) {
    }
}
