package unnamed;

import android.content.DialogInterface;

import android.app.Activity;

/**
 * Click handler whose onClick does nothing, so a dialog button using it only closes the dialog.
 */
public class NoOpClickListener implements
        android.content.DialogInterface.OnClickListener {
    final Activity activity;

    public NoOpClickListener(Activity owner) {
        activity = owner;
    }

    public void onClick(DialogInterface dialog, int which) {
    }
}
