/*
 * Login screen that checks the PIN and opens the main tabs. loginByPin refuses while the stored
 * error state has no retries left. It then checks the length and compares the device-encrypted PIN
 * with the safe record's checksum key. A match clears App's needsUnlock and openMenuAfterUnlock,
 * resets the error state, keeps a hash of the PIN in App and starts CustomMenuTabActivity. The
 * last failed retry hands over to LockAppCheckPinActivity, and forgetLoginPin leads to the answer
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
import unnamed.LoginByPinCancelListener;
import unnamed.LoginByPinExitListener;
import unnamed.OtpConfig;
import unnamed.OtpHelper;
import unnamed.OtpSafeDao;
import unnamed.OtpSafeDaoFactory;
import unnamed.PinLengthWatcher;
import unnamed.SafeDialog;
import unnamed.OtpSafe;
import unnamed.ValueUtil;

public class LoginByPinActivity extends Activity {

    private OtpSafeDao database;
    private EditText pinInput;

    public LoginByPinActivity() {
        // Created at construction, so the database is ready for both click handlers.
        database = OtpSafeDaoFactory.create(this);
    }

    private void setupView() {
        setContentView(R.layout.app_pincode_init);
        pinInput = (EditText) findViewById(R.id.loginPin);
        pinInput.addTextChangedListener(new PinLengthWatcher(pinInput, this));
        // The 32 limit filter pairs with the 4 to 32 check in loginByPin.
        ByteLengthFilter.setFilter(this, pinInput, 32, this.getResources().getString(R.string.act_pin_length_tip));
    }

    public void forgetLoginPin(View view) {
        OtpConfig errState = OtpHelper.getPwdErrorState(this);
        int attempts = errState.getPasswordCurrentRetry();
        // No retries left means the app is locked out, and forget then does nothing.
        if (attempts == 0) {
            return;
        } else {
            OtpSafe safeInfo = this.database.findOne("1=1");
            if (!ValueUtil.isNotNull(safeInfo)) {
                Toast.makeText(this, this.getResources().getString(R.string.act_get_safe_info_error), Toast.LENGTH_SHORT).show();
            } else if (ValueUtil.isNotBlank(safeInfo.getQuestion())) {
                // Unlike the lock screens, this path changes no App flag before the answer screen
                // starts.
                Intent intent = new Intent(LoginByPinActivity.this, CheckAnserActivity.class);
                startActivity(intent);
            } else {
                SafeDialog dialog = new SafeDialog(this, DialogType.DIALOG_RE_ACTIVE);
                dialog.show();
            }
        }
    }

    public void loginByPin(View view) {
        OtpConfig errorState = OtpHelper.getPwdErrorState(this);
        int remaining = errorState.getPasswordCurrentRetry();
        if (remaining == 0) {
            long lockTime = errorState.getPasswordLockTime();
            long lockLife = errorState.getPasswordLockLife();
            // The lock time and life are added and scaled by 1000 for DateUtil; for example, 1000
            // and 600 give 1,600,000.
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
                // findOne uses the always-true condition 1=1; a null record ends the attempt with
                // a toast.
                OtpSafe safeInfo = this.database.findOne("1=1");
                if (!ValueUtil.isNotNull(safeInfo)) {
                    Toast.makeText(this, this.getResources().getString(R.string.act_get_safe_info_error), Toast.LENGTH_SHORT).show();
                } else {
                    String pinHash = OtpHelper.encryptWithDevice(pin, this);
                    if (ValueUtil.equalsTrimmed(pinHash, safeInfo.getChecksumKey())) {
                        // Both flags are cleared and pinHash is filled just below, so
                        // BaseActivity.onResume no longer sees a blank hash and does not ask for
                        // the lock again.
                        App.getInstance().needsUnlock = false;
                        App.getInstance().openMenuAfterUnlock = false;
                        OtpHelper.resetPwdErrorState(this, errorState);
                        App.getInstance().pinHash = OtpHelper.encryptWithNewKey(this, pin);
                        // This screen is not finished, so it stays below the menu in the back
                        // stack.
                        startActivity(new Intent(LoginByPinActivity.this, CustomMenuTabActivity.class));
                    } else {
                        // retriesLeft is the count read before this try; a value of 1 means this
                        // try used the last one.
                        int retriesLeft = errorState.getPasswordCurrentRetry();
                        Toast.makeText(this, OtpHelper.onPwdErrorAndGetTip(this, retriesLeft), Toast.LENGTH_SHORT).show();
                        if (retriesLeft == 1) {
                            // Finishing hands control to the locked-out screen, so this one is not
                            // returned to.
                            startActivity(new Intent(LoginByPinActivity.this, LockAppCheckPinActivity.class));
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
        // Back shows the exit dialog and consumes the key instead of closing the screen.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(LoginByPinActivity.this);
            builder.setTitle(R.string.act_tip)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setMessage(R.string.act_exit_tip)
                    .setCancelable(true)
                    .setPositiveButton(R.string.btn_OK, new LoginByPinExitListener(this))
                    .setNegativeButton(R.string.btn_back, new LoginByPinCancelListener(this));
            builder.create().show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean onTouchEvent(MotionEvent event) {
        // Hides the keyboard on a touch down; a null focus or window token skips it.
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
