/*
 * Lets the user choose between creating a gesture password and creating a PIN. Each button starts
 * its screen and then finishes this one, so going back from the new screen skips this chooser.
 */
package com.dorvenor.otp.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dorvenor.otp.activity.R;
import com.dorvenor.otp.activity.main.App;
import com.dorvenor.otp.activity.main.BaseActivity;

public class SafeOpenHandPwdActivity extends BaseActivity {
    private void initViews() {
        setContentView(R.layout.safe_open_handpwd_page);
    }

    @Override
    public void back(View v) {
        finish();
    }

    public void createHandPwd(View v) {
        // Uses the application context for the intent, as SafeCheckPinActivity does after a
        // correct PIN.
        startActivity(new Intent(getApplicationContext(),
                CreateGesturePasswordActivity.class));
        finish();
    }

    public void createPinPwd(View v) {
        startActivity(new Intent(getApplicationContext(), SafePinCodeActivity.class));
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
}
