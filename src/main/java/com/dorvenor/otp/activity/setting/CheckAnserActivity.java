package com.dorvenor.otp.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvenor.otp.activity.R;
import com.dorvenor.otp.activity.main.App;

import unnamed.OtpConfig;
import unnamed.OtpHelper;
import unnamed.OtpSafeDao;
import unnamed.OtpSafeDaoFactory;
import unnamed.OtpSafe;
import unnamed.SessionTimeoutManager;
import unnamed.ValueUtil;

/**
 * Forgot PIN or gesture: the stored answer wraps the token key, so a right answer recovers it and
 * the user sets a new lock with the tokens kept. Extends Activity, as the lock screens that open
 * it do, so BaseActivity does not lock over it.
 */
public class CheckAnserActivity extends Activity {
    private EditText answerEditText;
    private OtpSafeDao dataManager = OtpSafeDaoFactory.create(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().registerActivity(this);
        setContentView(R.layout.check_safe_answer);
        answerEditText = (EditText) findViewById(R.id.check_answer_et);
        OtpSafe safeInfo = dataManager.findOne("1=1");
        if (ValueUtil.isNotNull(safeInfo)) {
            ((TextView) findViewById(R.id.check_answer_ques)).setText(
                    OtpHelper.translateQuestion(this, safeInfo.getQuestion()));
        }
    }

    public void back(View v) {
        finish();
    }

    public void checkAnswer(View v) {
        String answer = answerEditText.getText().toString();
        OtpConfig errorInfo = OtpHelper.getAnswerErrorState(this);
        if (!ValueUtil.isNotBlank(answer)) {
            Toast.makeText(this, getResources().getString(R.string.act_input_question_answer),
                    Toast.LENGTH_SHORT).show();
        } else if (errorInfo.getAnswerCurrentRetry() == 0) {
            Toast.makeText(this, getResources().getString(R.string.act_answer_err_lock_tip),
                    Toast.LENGTH_SHORT).show();
        } else {
            // null when the answer is wrong; otherwise the key the tokens are encrypted with.
            String tokenKey = OtpHelper.decryptStoredKey(answer, this);
            if (tokenKey == null) {
                Toast.makeText(this, OtpHelper.onAnswerError(this, errorInfo.getAnswerCurrentRetry()),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            OtpHelper.clearAnswerLock(this, errorInfo);
            OtpHelper.resetPwdErrorState(this, null);
            // With the key held as pinHash the new lock re-keys the tokens from it.
            App.getInstance().pinHash = OtpHelper.encryptWithNewKey(this, tokenKey);
            App.getInstance().needsUnlock = false;
            App.getInstance().pinResetPending = false;
            if (SessionTimeoutManager.getInstance(this).getLockType() == 2) {
                startActivity(new Intent(this, CreateGesturePasswordActivity.class));
            } else {
                // closemark "2": the set-PIN form is shown, and back goes to the tabs.
                startActivity(new Intent(this, SafePinCodeActivity.class).putExtra("closemark", "2"));
            }
            finish();
        }
    }
}
