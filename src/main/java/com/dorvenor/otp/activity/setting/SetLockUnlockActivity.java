/*
 * A menu with two entries: lockSetting opens SetLockTimeActivity and unlockSetting opens
 * SetUnLockActivity. Neither finishes this screen, so back returns here.
 */
package com.dorvenor.otp.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dorvenor.otp.activity.R;
import com.dorvenor.otp.activity.main.App;
import com.dorvenor.otp.activity.main.BaseActivity;

public class SetLockUnlockActivity extends BaseActivity {
    private void initViews() {
        setContentView(R.layout.set_lock_unlock);
    }

    public void lockSetting(View v) {
        startActivity(new Intent(this, SetLockTimeActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().registerActivity(this);
        initViews();
    }

    public void unlockSetting(View v) {
        startActivity(new Intent(this, SetUnLockActivity.class));
    }
}
