/*
 * PIN screen that BaseActivity starts when the lock type is 1 and the session needs unlocking.
 * lockScreenCheckPin refuses while the stored error state has no retries left. It then checks the
 * length and compares the device-encrypted PIN with the safe record's checksum key. A match resets
 * the error state, keeps a hash of the PIN in App and clears needsUnlock before finishing. The
 * last failed retry hands over to LockAppCheckPinActivity, and forgetLockPin leads to the answer
 * screen or the re-activation dialog.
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
import android.widget.EditText;
import android.widget.Toast;

import com.dorvenor.otp.activity.R;
import com.dorvenor.otp.activity.setting.CheckAnserActivity;

import unnamed.AlertHelper;
import unnamed.ByteLengthFilter;
import unnamed.DateUtil;
import unnamed.DialogType;
import unnamed.LockScreenCheckPinCancelListener;
import unnamed.LockScreenCheckPinExitListener;
import unnamed.OtpConfig;
import unnamed.OtpHelper;
import unnamed.OtpSafeDao;
import unnamed.OtpSafeDaoFactory;
import unnamed.PinLengthWatcher;
import unnamed.SafeDialog;
import unnamed.OtpSafe;
import unnamed.ValueUtil;

public class LockScreenCheckPinActivity extends Activity {

    private OtpSafeDao database;
    private EditText pinInput;

    public LockScreenCheckPinActivity() {
        // Created in the constructor, so the database is ready before any click handler runs.
        database = OtpSafeDaoFactory.create(this);
    }

    private void setupView() {
        // The 32 limit filter matches the upper length bound checked in lockScreenCheckPin.
        setContentView(R.layout.lock_screen_check_pin);
        pinInput = (EditText) findViewById(R.id.lock_screen_pin_et);
        pinInput.addTextChangedListener(new PinLengthWatcher(pinInput, this));
        ByteLengthFilter.setFilter(this, pinInput, 32, getResources().getString(R.string.act_pin_length_tip));
    }

    public void forgetLockPin(View view) {
        OtpConfig errState = OtpHelper.getPwdErrorState(this);
        int attempts = errState.getPasswordCurrentRetry();
        // Zero retries means the app is locked out, so forget silently does nothing.
        if (attempts == 0) {
            return;
        } else {
            OtpSafe safeInfo = this.database.findOne("1=1");
            if (!ValueUtil.isNotNull(safeInfo)) {
                Toast.makeText(this, this.getResources().getString(R.string.act_get_safe_info_error), Toast.LENGTH_SHORT).show();
            } else if (ValueUtil.isNotBlank(safeInfo.getQuestion())) {
                // Only needsUnlock is cleared here; unlike the locked-out screen, this one does
                // not set pinResetPending on either path.
                App.getInstance().needsUnlock = false;
                Intent intent = new Intent(LockScreenCheckPinActivity.this, CheckAnserActivity.class);
                startActivity(intent);
            } else {
                SafeDialog dialog = new SafeDialog(this, DialogType.DIALOG_RE_ACTIVE);
                dialog.show();
            }
        }
    }

    public void lockScreenCheckPin(View view) {
        OtpConfig errorState = OtpHelper.getPwdErrorState(this);
        int remaining = errorState.getPasswordCurrentRetry();
        if (remaining == 0) {
            long lockTime = errorState.getPasswordLockTime();
            long lockLife = errorState.getPasswordLockLife();
            // The sum is scaled by 1000 before formatting; for example, lock time 1000 plus life
            // 600 gives 1,600,000.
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
                    String pinHash = OtpHelper.encryptWithDevice(pin, this);
                    // Only the device-bound encryption takes part in the comparison; the value
                    // kept in App is computed separately by encryptWithNewKey.
                    if (ValueUtil.equalsTrimmed(pinHash, safeInfo.getChecksumKey())) {
                        OtpHelper.resetPwdErrorState(this, errorState);
                        App.getInstance().pinHash = OtpHelper.encryptWithNewKey(this, pin);
                        App.getInstance().needsUnlock = false;
                        // No menu is opened here; finishing returns to the screen that started the
                        // lock.
                        finish();
                    } else {
                        // retriesLeft was read before this try, so a value of 1 means the last
                        // retry has just been used.
                        int retriesLeft = errorState.getPasswordCurrentRetry();
                        Toast.makeText(this, OtpHelper.onPwdErrorAndGetTip(this, retriesLeft), Toast.LENGTH_SHORT).show();
                        if (retriesLeft == 1) {
                            // The locked-out screen takes over and this one finishes, so back does
                            // not lead here again.
                            startActivity(new Intent(LockScreenCheckPinActivity.this, LockAppCheckPinActivity.class));
                            finish();
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered so App.exitApp can finish this screen along with the others.
        App.getInstance().registerActivity(this);
        setupView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back shows the exit dialog and returns true, so back cannot dismiss this lock screen.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(LockScreenCheckPinActivity.this);
            builder.setTitle(R.string.act_tip)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setMessage(R.string.act_exit_tip)
                    .setCancelable(true)
                    .setPositiveButton(R.string.btn_OK, new LockScreenCheckPinExitListener(this))
                    .setNegativeButton(R.string.btn_back, new LockScreenCheckPinCancelListener(this));
            builder.create().show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean onTouchEvent(MotionEvent event) {
        // Hides the keyboard on a touch down; the focus and window-token checks skip this when
        // nothing is focused.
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
