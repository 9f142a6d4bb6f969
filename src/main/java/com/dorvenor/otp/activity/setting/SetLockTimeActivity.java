/*
 * Edits the lock timeout kept by SessionTimeoutManager. The field is prefilled with the current
 * timeout in seconds. saveCheckPwdTime accepts a whole number from 0 to 600, stores it and closes;
 * otherwise it shows an alert and keeps the screen open.
 */
package com.dorvenor.otp.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dorvenor.otp.activity.R;
import com.dorvenor.otp.activity.main.App;
import com.dorvenor.otp.activity.main.BaseActivity;

import unnamed.AlertHelper;
import unnamed.SessionTimeoutManager;
import unnamed.ValueUtil;

public class SetLockTimeActivity extends BaseActivity {
    private EditText lockTimeEditText;
    private SessionTimeoutManager lockSettings;

    private void initViews() {
        setContentView(R.layout.set_lock_time);
        lockTimeEditText = (EditText) findViewById(R.id.lock_time_et);
        lockTimeEditText.setText(String.valueOf(lockSettings.getTimeoutSeconds()));
        // Puts the cursor after the prefilled digits, so typing appends to the value.
        lockTimeEditText.setSelection(lockTimeEditText.getText().toString().length());
    }

    @Override
    public void back(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().registerActivity(this);
        // Assigned before initViews, which reads it to prefill the field.
        lockSettings = SessionTimeoutManager.getInstance(this);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void saveCheckPwdTime(View v) {
        String inputTime = lockTimeEditText.getText().toString();
        if (!ValueUtil.isNotBlank(inputTime)) {
            AlertHelper.showAlertDialog(SetLockTimeActivity.this,
                    getResources().getString(R.string.set_checkpwd_time_null));
        } else {
            // Starts at -1 so any text Integer.valueOf cannot parse, such as "12a", reaches the
            // range check and is rejected.
            int inputSeconds = -1;
            try {
                inputSeconds = Integer.valueOf(inputTime);
            } catch (NumberFormatException e) {
                // Too long for an int: left at -1, out of range.
            }
            // Both ends are inclusive: "0" and "600" are saved, while "601" and "-5" are rejected.
            if ((inputSeconds < 0) || (inputSeconds > 600)) {
                AlertHelper.showAlertDialog(SetLockTimeActivity.this,
                        getResources().getString(R.string.set_checkpwd_time_len));
            } else {
                lockSettings.setTimeoutSeconds(inputSeconds);
                Toast.makeText(SetLockTimeActivity.this,
                        getResources().getString(R.string.set_lock_success), Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }
}
