/*
 * Shared base for screens that must lock again after the app has been in the background. onStop
 * marks the session locked and records a start time once the app is no longer in the foreground.
 * The next onResume clears that mark and runs the timeout check. It then uses the lock type and
 * App's shared fields (pinHash, openMenuAfterUnlock, pinResetPending, needsUnlock) to decide
 * whether to start the PIN or the gesture lock screen. The back key asks before exiting, and
 * touches outside an input hide the keyboard.
 */
package com.dorvenor.otp.activity.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.dorvenor.otp.activity.R;

import unnamed.BaseActivityCancelListener;
import unnamed.BaseActivityExitListener;
import unnamed.SessionTimeoutManager;
import unnamed.ValueUtil;

public class BaseActivity extends Activity {
    private SessionTimeoutManager lockManager;

    /**
     * This does not override onKeyDown, so it acts only where something calls it. For back it
     * shows the exit dialog and returns true so the key is consumed; any other key falls through
     * to the default handling.
     */
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode != KeyEvent.KEYCODE_BACK)) {
            return super.onKeyDown(keyCode, event);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.act_tip)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(R.string.act_exit_tip)
                .setCancelable(true)
                .setPositiveButton(R.string.btn_OK,new BaseActivityExitListener(this))
                .setNegativeButton(R.string.btn_back, new BaseActivityCancelListener(this));
        builder.create().show();
        return true;
    }

    public void back(View view) {
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here and used without checks in onResume and onStop, so a subclass must call
        // super.onCreate before either of them runs.
        lockManager = SessionTimeoutManager.getInstance(this);
    }

    @Override
    protected void onResume() {
        // Re-check the lock status every time the app comes back to the front.
        if (lockManager.isLocked()) {
            // The locked mark is cleared before checkTimeout, so a new start time is recorded only
            // at the next onStop.
            lockManager.setLocked(false);
            lockManager.checkTimeout();
        }

        // Example: lock type 1, an empty pinHash, openMenuAfterUnlock false and pinResetPending
        // false set needsUnlock, and the PIN screen is started below. During a PIN reset the flag
        // is forced back to false.
        if (lockManager.getLockType() != 0
                && !ValueUtil.isNotBlank(App.getInstance().pinHash)
                && App.getInstance().openMenuAfterUnlock == false) {
            App.getInstance().needsUnlock = true;
            if (App.getInstance().pinResetPending) {
                App.getInstance().needsUnlock = false;
            }
        }
        if (App.getInstance().needsUnlock) {
            // The lock type picks the lock screen: 1 opens the PIN screen, 2 opens the gesture
            // screen with mark "5". Any other type starts nothing, but needsUnlock stays set.
            if (lockManager.getLockType() == 1) {
                startActivity(new Intent(BaseActivity.this, LockScreenCheckPinActivity.class));
            } else if (lockManager.getLockType() == 2) {
                Bundle bundle = new Bundle();
                bundle.putString("checkpwd_mark", "5");
                Intent intent = new Intent(BaseActivity.this, UnlockGesturePasswordActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
        super.onResume();
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Start the timer once the app goes to the background.
        if (!lockManager.isLocked() && !lockManager.isAppInForeground()) {
            // Guarded by isLocked, so repeated stops while already locked keep the first recorded
            // start time.
            lockManager.setLocked(true);
            lockManager.recordStartTime();
        }
    }

    // Hide the keyboard when a touch lands outside an input field.
    @Override
    @SuppressWarnings("deprecation")
    public boolean onTouchEvent(MotionEvent event) {
        InputMethodManager manager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }
}
