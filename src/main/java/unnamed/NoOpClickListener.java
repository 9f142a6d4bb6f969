package unnamed;

import android.content.DialogInterface;

import com.dorvenor.otp.activity.add.HandActiveActivity;

/**
 * A button listener that does nothing. The dialog just closes as buttons do by default.
 */
public class NoOpClickListener implements
        android.content.DialogInterface.OnClickListener {
    final HandActiveActivity activity;

    public NoOpClickListener(HandActiveActivity handactiveactivity) {
        activity = handactiveactivity;
    }

    public void onClick(DialogInterface dialoginterface, int i) {
    }
}
