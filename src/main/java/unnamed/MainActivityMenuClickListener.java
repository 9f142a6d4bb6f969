package unnamed;

import android.content.Intent;
import android.view.View;

import com.dorvenor.otp.activity.main.CustomMenuTabActivity;
import com.dorvenor.otp.activity.main.MainActivity;

/**
 * Listener for main activity menu clicks: opens the custom menu tab.
 */
public class MainActivityMenuClickListener implements View.OnClickListener {

    final MainActivity activity;

    public MainActivityMenuClickListener(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * menu button click
     */
    public void onClick(View v) {
        // The Intent is built on the application context, and the main activity finishes so Back
        // from the menu does not return to it.
        activity.startActivity(new Intent(activity.getApplicationContext(), CustomMenuTabActivity.class));
        activity.finish();
    }
}
