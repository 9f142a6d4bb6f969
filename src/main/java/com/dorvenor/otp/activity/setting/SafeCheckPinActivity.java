/*
 * Checks the user's existing PIN before letting them create a gesture password. openSetHSafePwd
 * first reads the stored error state; with no retries left, it only reports when the lock ends.
 * Otherwise it validates the input length, encrypts the input with encryptWithDevice and compares
 * the result with the checksum key of the stored safe record. A match resets the error state and
 * opens CreateGesturePasswordActivity. A miss shows the tip from OtpHelper, and on the last try it
 * moves to LockAppCheckPinActivity.
 */
package com.dorvenor.otp.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dorvenor.otp.activity.R;
import com.dorvenor.otp.activity.main.App;
import com.dorvenor.otp.activity.main.BaseActivity;
import com.dorvenor.otp.activity.main.LockAppCheckPinActivity;

import unnamed.AlertHelper;
import unnamed.ByteLengthFilter;
import unnamed.DateUtil;
import unnamed.OtpConfig;
import unnamed.OtpHelper;
import unnamed.OtpSafeDao;
import unnamed.OtpSafeDaoFactory;
import unnamed.PinLengthWatcher;
import unnamed.OtpSafe;
import unnamed.ValueUtil;

public class SafeCheckPinActivity extends BaseActivity {
    private EditText pinEditText;
    /**
     * Created while the activity object is constructed, with the activity passed as context. It
     * serves the one safe-record lookup in openSetHSafePwd.
     */
    private OtpSafeDao dataManager = OtpSafeDaoFactory.create(this);

    private void initViews() {
        setContentView(R.layout.check_safe_pin);
        pinEditText = (EditText) findViewById(R.id.check_safe_pin_et);
        pinEditText.addTextChangedListener(new PinLengthWatcher(pinEditText, this));
        // The limit of 32 passed here matches the upper bound that openSetHSafePwd enforces on the
        // typed PIN.
        ByteLengthFilter.setFilter(this, pinEditText, 32,
                getResources().getString(R.string.act_pin_length_tip));
    }

    @Override
    public void back(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().registerActivity(this);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void openSetHSafePwd(View v) {
        OtpConfig errorState = OtpHelper.getPwdErrorState(this);
        // A current retry count of 0 means the attempts are used up. No comparison is made and the
        // PIN field is not read.
        if (errorState.getPasswordCurrentRetry() == 0) {
            // The lock time and lock life are added, then scaled by 1000 as a long before
            // formatting. For example, 1000 and 300 give 1300000.
            String unlockTime = DateUtil.formatDateTime((errorState.getPasswordLockTime()
                    + errorState.getPasswordLockLife()) * 1000L);
            Toast.makeText(
                    SafeCheckPinActivity.this,
                    getResources()
                            .getString(R.string.act_error_pwd_exceeded_limit) + unlockTime,
                    Toast.LENGTH_SHORT).show();
        } else {
            String inputPin = pinEditText.getText().toString();
            // An empty input, or a length outside 4 to 32 characters, shows an alert and returns
            // before the database is touched. For example, "123" is rejected and "1234" passes.
            if (!ValueUtil.isNotEmptyString(inputPin)) {
                AlertHelper.showAlertDialog(SafeCheckPinActivity.this,
                        getResources().getString(R.string.act_input_pin_tip));
                return;
            } else if ((inputPin.length() < 4) || (inputPin.length() > 32)) {
                AlertHelper.showAlertDialog(SafeCheckPinActivity.this,
                        getResources().getString(R.string.act_check_pin_len_err));
                return;
            }
            // The condition 1=1 puts no restriction on the lookup, so whichever record findOne
            // returns is treated as the single safe record.
            OtpSafe safeInfo = dataManager.findOne("1=1");
            if (ValueUtil.isNotNull(safeInfo)) {
                String inputPinEnc = OtpHelper.encryptWithDevice(inputPin, this);
                // The checksum key stores the PIN after encryptWithDevice, so the input is encrypted the
                // same way before comparing.
                if (ValueUtil.equalsTrimmed(inputPinEnc, safeInfo.getChecksumKey())) {
                    OtpHelper.resetPwdErrorState(this, errorState);
                    // finish() follows startActivity so this check screen does not stay under the
                    // gesture screen.
                    startActivity(new Intent(getApplicationContext(),
                            CreateGesturePasswordActivity.class));
                    finish();
                } else {
                    // The retry count is read from errorState before onPwdErrorAndGetTip is
                    // called. If it was 1, this miss used the last attempt, so the user is sent to
                    // LockAppCheckPinActivity and this screen closes.
                    int currentRetry = errorState.getPasswordCurrentRetry();
                    Toast.makeText(SafeCheckPinActivity.this,
                            OtpHelper.onPwdErrorAndGetTip(this, currentRetry),
                            Toast.LENGTH_SHORT).show();
                    if (currentRetry == 1) {
                        startActivity(new Intent(SafeCheckPinActivity.this,
                                LockAppCheckPinActivity.class));
                        finish();
                    }
                }
            } else {
                // Without a stored safe record there is nothing to compare against, and the error
                // state is left untouched.
                Toast.makeText(SafeCheckPinActivity.this,
                        getResources().getString(R.string.act_get_safe_info_error),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }
}
