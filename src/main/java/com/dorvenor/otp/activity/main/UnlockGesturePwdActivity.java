/*
 * On creation, compares the gesture password stored under "GUE_PWD" with the "unlockpwd" Intent
 * extra. A match shows a success toast, opens CustomMenuTabActivity and finishes; a mismatch
 * writes an error to tipText.
 */
package com.dorvenor.otp.activity.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvenor.otp.activity.R;

public class UnlockGesturePwdActivity extends BaseActivity {

    TextView tipText;

    public void verifyGesturePwd() {
        SharedPreferences prefs = getSharedPreferences("GUE_PWD", Context.MODE_PRIVATE);
        // A missing key yields this non-empty default, so the early return below happens only for
        // a stored empty string.
        String storedPwd = prefs.getString("GUE_PWD", "NO HAVE PWD !");
        Bundle bundle = this.getIntent().getExtras();
        String unlockPwd = bundle.getString("unlockpwd");
        if ("".equals(storedPwd) || storedPwd == null) {
            return;
        } else if (storedPwd.equals(unlockPwd)) {
            Toast.makeText(this, "解锁成功！", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(getApplicationContext(), CustomMenuTabActivity.class));
            this.finish();
        } else {
            tipText.setText("手势密码输入错误！");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.unlock_screen_layout);
        // Must be bound before verifyGesturePwd, which writes to it on a mismatch.
        tipText = (TextView) findViewById(R.id.unlock_info_tip);
        verifyGesturePwd();
    }
}
