/*
 * Handles the intro screen's start button: it sets App's openMenuAfterUnlock flag, starts
 * CustomMenuTabActivity from the application context, hides the intro's scroll and indicator
 * layouts and finishes the intro activity.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.dorvenor.otp.activity.R;
import com.dorvenor.otp.activity.introduct.ScrollLayoutActivity;
import com.dorvenor.otp.activity.main.App;
import com.dorvenor.otp.activity.main.CustomMenuTabActivity;

public class IntroStartClickListener implements View.OnClickListener {
    final ScrollLayoutActivity activity;

    public IntroStartClickListener(ScrollLayoutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.startBtn1:
                App.getInstance().openMenuAfterUnlock = true;
                Intent intent = new Intent(this.activity.getApplicationContext(), CustomMenuTabActivity.class);

                this.activity.startActivity(intent);
                // Only startBtn1 is handled; clicks on other views do nothing.
                ScrollLayoutActivity.getScrollLayout(this.activity).setVisibility(View.GONE);
                ScrollLayoutActivity.getIndicatorLayout(this.activity).setVisibility(View.GONE);
                // Finishing removes the intro from the back stack, so Back from the menu does not
                // return to it.
                this.activity.finish();
                return;
        }
    }
}
