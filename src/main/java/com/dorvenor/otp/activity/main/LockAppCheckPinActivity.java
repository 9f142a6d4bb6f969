/*
 * PIN screen used once wrong PINs have used up the retries; it shows a countdown while the stored
 * error state holds a lock time. setupView rebuilds the layout and reads that state. With a lock
 * time it posts lockTimerTask, which is given this activity and can reach its views and
 * countDownTimer through the static accessors; otherwise it makes login and forget clickable.
 * lockAppCheckPin compares the device-encrypted PIN with the stored checksum key and on success
 * unlocks the session through App's fields, while forgetSafeLockPin leads to the reset flows.
 * onCreate and onResume both call setupView.
 */
package com.dorvenor.otp.activity.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvenor.otp.activity.R;
import com.dorvenor.otp.activity.setting.CheckAnserActivity;

import unnamed.AlertHelper;
import unnamed.ByteLengthFilter;
import unnamed.DateUtil;
import unnamed.DialogType;
import unnamed.LockAppCheckPinCancelListener;
import unnamed.LockAppCheckPinExitListener;
import unnamed.LockAppLockRunnable;
import unnamed.OtpConfig;
import unnamed.OtpHelper;
import unnamed.OtpSafeDao;
import unnamed.OtpSafeDaoFactory;
import unnamed.PinLengthWatcher;
import unnamed.SafeDialog;
import unnamed.OtpSafe;
import unnamed.ValueUtil;

public class LockAppCheckPinActivity extends Activity {

    private OtpSafeDao database;
    private EditText pinInput;
    private Button loginButton;
    private TextView lockTimeView;
    private TextView forgetPinView;
    private Handler handler;
    private CountDownTimer countDownTimer = null;

    /**
     * Created with this activity at construction, so every post from setupView reuses the same
     * task.
     */
    Runnable lockTimerTask = new LockAppLockRunnable(this);

    /**
     * Handler() binds to the looper of the constructing thread, the main thread for activities, so
     * lockTimerTask runs on the UI thread.
     */
    public LockAppCheckPinActivity() {
        database = OtpSafeDaoFactory.create(this);
        handler = new Handler();
    }

    /**
     * Returns its argument so the caller can store and use the timer in one expression.
     */
    public static CountDownTimer setCountDownTimer(LockAppCheckPinActivity lockAppCheckPinActivity, CountDownTimer timer) {
        lockAppCheckPinActivity.countDownTimer = timer;
        return timer;
    }

    public static TextView getLockTimeView(LockAppCheckPinActivity lockAppCheckPinActivity) {
        return lockAppCheckPinActivity.lockTimeView;
    }

    private void setupView() {
        // Each call inflates a new layout, so the view fields, the text watcher and the 32 limit
        // filter are set again on fresh views.
        setContentView(R.layout.pin_error_lock_check_pin);
        pinInput = (EditText) findViewById(R.id.lock_app_pin_et);
        loginButton = (Button) findViewById(R.id.pin_login_btn);
        lockTimeView = (TextView) findViewById(R.id.lock_time_show);
        forgetPinView = (TextView) findViewById(R.id.pin_forget_tv);
        pinInput.setFocusable(true);
        pinInput.requestFocus();
        pinInput.setFocusableInTouchMode(true);
        pinInput.addTextChangedListener(new PinLengthWatcher(pinInput, this));
        ByteLengthFilter.setFilter(this, pinInput, 32, getResources().getString(R.string.act_pin_length_tip));
        OtpConfig errorState = OtpHelper.getPwdErrorState(this);
        // A delay of 0 runs the task on a later pass of the message loop, after setupView and its
        // caller return. In this branch the login and forget views are not made clickable.
        if (errorState.getPasswordLockTime() > 0) {
            handler.postDelayed(lockTimerTask, 0);
        } else {
            loginButton.setClickable(true);
            forgetPinView.setClickable(true);
        }
    }

    public static EditText getPinInput(LockAppCheckPinActivity lockAppCheckPinActivity) {
        return lockAppCheckPinActivity.pinInput;
    }

    public static Button getLoginButton(LockAppCheckPinActivity lockAppCheckPinActivity) {
        return lockAppCheckPinActivity.loginButton;
    }

    public static TextView getForgetPinView(LockAppCheckPinActivity lockAppCheckPinActivity) {
        return lockAppCheckPinActivity.forgetPinView;
    }

    /**
     * Static entry that lets code holding this activity rebuild the view and read the lock state
     * again.
     */
    public static void resetView(LockAppCheckPinActivity lockAppCheckPinActivity) {
        lockAppCheckPinActivity.setupView();
    }

    public void forgetSafeLockPin(View view) {
        OtpConfig errorState = OtpHelper.getPwdErrorState(this);
        int retries = errorState.getPasswordCurrentRetry();
        // With no retries left, forget does nothing, so no reset flow starts while the app is
        // locked out.
        if (retries == 0) {
            return;
        } else {
            // The condition 1=1 matches any row; a null result is reported by the toast below.
            OtpSafe safeInfo = this.database.findOne("1=1");
            if (!ValueUtil.isNotNull(safeInfo)) {
                Toast.makeText(this, this.getResources().getString(R.string.act_get_safe_info_error), Toast.LENGTH_SHORT).show();
            } else {
                // Keep the app unlocked while going to the reset flow.
                App.getInstance().pinResetPending = true;
                // A non-blank question leads to the answer-check screen; otherwise the
                // re-activation dialog is shown. pinResetPending is set on both paths.
                if (ValueUtil.isNotBlank(safeInfo.getQuestion())) {
                    // needsUnlock is cleared only on the question path, just before the answer
                    // screen starts.
                    App.getInstance().needsUnlock = false;
                    Intent intent = new Intent(LockAppCheckPinActivity.this, CheckAnserActivity.class);
                    startActivity(intent);
                } else {
                    SafeDialog dialog = new SafeDialog(this, DialogType.DIALOG_RE_ACTIVE);
                    dialog.show();
                }
            }
        }
    }

    public void lockAppCheckPin(View view) {
        OtpConfig errorState = OtpHelper.getPwdErrorState(this);
        int retries = errorState.getPasswordCurrentRetry();
        if (retries == 0) {
            long lockTime = errorState.getPasswordLockTime();
            long lockLife = errorState.getPasswordLockLife();
            // The lock time and lock life are added and scaled by 1000 for DateUtil; for example,
            // 1000 and 600 give 1,600,000.
            long unlockAt = (lockTime + lockLife) * 1000;
            String unlockTime = DateUtil.formatDateTime(unlockAt);
            Toast.makeText(this, this.getResources().getString(R.string.act_error_pwd_exceeded_limit) + unlockTime, Toast.LENGTH_SHORT).show();
        } else {
            String pin = pinInput.getText().toString();
            if (!ValueUtil.isNotEmptyString(pin)) {
                AlertHelper.showAlertDialog(this, this.getResources().getString(R.string.act_input_pin_tip));
            } else if (pin.length() < 4 || pin.length() > 32) {
                AlertHelper.showAlertDialog(this, this.getResources().getString(R.string.act_check_pin_len_err));
            } else {
                OtpSafe safeInfo = database.findOne("1=1");
                if (!ValueUtil.isNotNull(safeInfo)) {
                    Toast.makeText(this, this.getResources().getString(R.string.act_get_safe_info_error), Toast.LENGTH_SHORT).show();
                } else {
                    // Only this device-bound encryption is compared with the stored checksum key. The
                    // value kept in memory on success comes from encryptWithNewKey.
                    String pinHash = OtpHelper.encryptWithDevice(pin, this);
                    if (ValueUtil.equalsTrimmed(pinHash, safeInfo.getChecksumKey())) {
                        // On success, unlock the app.
                        App.getInstance().pinHash = OtpHelper.encryptWithNewKey(this, pin);
                        // The error state is reset only after a match; a wrong PIN goes to
                        // onPwdErrorAndGetTip instead.
                        OtpHelper.resetPwdErrorState(this, errorState);
                        App.getInstance().needsUnlock = false;
                        if (App.getInstance().openMenuAfterUnlock) {
                            App.getInstance().openMenuAfterUnlock = false;
                            startActivity(new Intent(LockAppCheckPinActivity.this, CustomMenuTabActivity.class));
                        }
                        // Finishing removes this lock screen; when openMenuAfterUnlock was set,
                        // the menu was started just before.
                        finish();
                    } else {
                        // retriesLeft is the count read before this try. A value of 1 means this
                        // try used the last retry, so the view is rebuilt and re-reads the lock
                        // state.
                        int retriesLeft = errorState.getPasswordCurrentRetry();
                        Toast.makeText(this, OtpHelper.onPwdErrorAndGetTip(this, retriesLeft), Toast.LENGTH_SHORT).show();
                        if (retriesLeft == 1) {
                            setupView();
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().registerActivity(this);
        setupView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back asks before exiting instead of closing the lock screen, and returns true so the key
        // is consumed.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(LockAppCheckPinActivity.this);
            builder.setTitle(R.string.act_tip)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setMessage(R.string.act_exit_tip)
                    .setCancelable(true)
                    .setPositiveButton(R.string.btn_OK, new LockAppCheckPinExitListener(this))
                    .setNegativeButton(R.string.btn_back, new LockAppCheckPinCancelListener(this));
            builder.create().show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        // Runs before super.onResume on every return, so the lock state and countdown are read
        // again. On first start this follows the setupView call in onCreate.
        setupView();
        super.onResume();
    }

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
