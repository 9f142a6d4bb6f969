/*
 * Exit handler for ScrollLayoutActivity dialogs. It finishes the activity, then calls App's
 * exitApp; the process is not ended here with System.exit.
 */
package unnamed;

import android.content.DialogInterface;

import com.dorvenor.otp.activity.introduct.ScrollLayoutActivity;
import com.dorvenor.otp.activity.main.App;

/**
 * Listener for ScrollLayoutActivity dialogs: exits the app.
 */
public class ScrollLayoutExitListener implements DialogInterface.OnClickListener {

    final ScrollLayoutActivity activity;

    public ScrollLayoutExitListener(ScrollLayoutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
        App.getInstance().exitApp();
    }
}
