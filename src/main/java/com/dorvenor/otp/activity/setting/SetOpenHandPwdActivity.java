package com.dorvenor.otp.activity.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.dorvenor.otp.activity.R;
import com.dorvenor.otp.activity.main.App;
import com.dorvenor.otp.activity.main.BaseActivity;
import com.dorvenor.otp.activity.main.UnlockGesturePasswordActivity;

import unnamed.ChangeLockCancelListener;
import unnamed.ChangeLockOkListener;
import unnamed.DialogType;
import unnamed.OtpSafeDao;
import unnamed.OtpSafeDaoFactory;
import unnamed.SafeDialog;
import unnamed.OtpSafe;
import unnamed.ValueUtil;

/**
 * Settings screen for an active gesture lock. Switching to a PIN first goes through a confirmation
 * dialog handled by listener objects. Disabling or changing the gesture, and setting a question,
 * each open UnlockGesturePasswordActivity with their own checkpwd_mark, while changing the
 * question and okRl open a SafeDialog directly. initViews shows either the modify-question or the
 * set-question button, depending on whether the stored record has a non-blank question.
 */
public class SetOpenHandPwdActivity extends BaseActivity {
    /**
     * Set to this instance in onCreate so other classes can reach the running screen.
     */
    public static Activity activeInstance = null;
    private RelativeLayout modifyQuesLayout, setQuesLayout;
    /**
     * Used by initViews to read the safe record.
     */
    private OtpSafeDao dataManager = OtpSafeDaoFactory.create(this);

    private void initViews() {
        setContentView(R.layout.set_open_handpwd_page);
        modifyQuesLayout = (RelativeLayout) findViewById(R.id.btn_handle_modify_safe_ques);
        setQuesLayout = (RelativeLayout) findViewById(R.id.btn_handle_set_safe_ques);
        OtpSafe safeInfo = dataManager.findOne("1=1");
        // A non-blank question means a question exists. It selects between the modify and set
        // buttons, as on the PIN screen.
        if (ValueUtil.isNotNull(safeInfo) && ValueUtil.isNotBlank(safeInfo.getQuestion())) {
            modifyQuesLayout.setVisibility(View.VISIBLE);
        } else {
            setQuesLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void back(View v) {
        finish();
    }

    public void changeLock(View v) {
        // Shows a confirmation dialog first. The OK and cancel listeners receive this activity and
        // handle what follows.
        AlertDialog.Builder builder = new AlertDialog.Builder(SetOpenHandPwdActivity.this)
                .setTitle(R.string.act_tip)
                .setMessage(R.string.act_set_safe_pin_tip);
        builder.setPositiveButton(R.string.btn_OK,
                new ChangeLockOkListener(this));
        builder.setNegativeButton(R.string.btn_cancel,
                new ChangeLockCancelListener(this));
        builder.show();
    }

    public void disableHPwd(View v) {
        // Disabling goes through the gesture check with mark "3". modifyHPwd and setHSafeQues use
        // the same screen with marks "2" and "6".
        Bundle bundle = new Bundle();
        bundle.putString("checkpwd_mark", "3");
        Intent intent = new Intent(this, UnlockGesturePasswordActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    public void modifyHPwd(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("checkpwd_mark", "2");
        Intent intent = new Intent(this, UnlockGesturePasswordActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    public void modifyQues(View v) {
        // Unlike setHSafeQues, this question dialog opens without going through the gesture check
        // screen.
        SafeDialog dialog = new SafeDialog(SetOpenHandPwdActivity.this,
                DialogType.DIALOG_HANDLE_MODIFY_QUES);
        dialog.show();
    }

    public void okRl(View v) {
        // Opens the set-question dialog type directly, without the "1" argument that
        // SafeModifyPinActivity passes.
        SafeDialog dialog = new SafeDialog(SetOpenHandPwdActivity.this,
                DialogType.DIALOG_SET_SAFE_QUES);
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().registerActivity(this);
        // activeInstance is set before initViews builds the layout.
        activeInstance = this;
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void setHSafeQues(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("checkpwd_mark", "6");
        Intent intent = new Intent(this, UnlockGesturePasswordActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    public void unlockSetting(View v) {
        // Same destination as SafePinCodeActivity.unlockSetting; this screen stays on the back
        // stack.
        startActivity(new Intent(this, SetLockUnlockActivity.class));
    }
}
