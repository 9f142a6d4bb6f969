package com.dorvenor.otp.activity.setting;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvenor.otp.activity.R;
import com.dorvenor.otp.activity.main.App;
import com.dorvenor.otp.activity.main.BaseActivity;
import com.dorvenor.otp.activity.main.UnlockGesturePasswordActivity;
import com.zenlevex.otp.view.LockPatternView;

import java.util.List;

import unnamed.DialogType;
import unnamed.DisplayMode;
import unnamed.OtpDatabaseHelper;
import unnamed.OtpHelper;
import unnamed.OtpSafeDao;
import unnamed.OtpSafeDaoFactory;
import unnamed.PatternListener;
import unnamed.SafeDialog;
import unnamed.OtpSafe;
import unnamed.ValueUtil;

/**
 * Sets a new gesture: drawn once and again to confirm, each time with at least 4 dots. The tokens
 * then move to the gesture's digits (UnlockGesturePasswordActivity.patternToString), the lock
 * type becomes 2, and the security question is offered.
 */
public class CreateGesturePasswordActivity extends BaseActivity implements PatternListener {
    private LockPatternView lockPatternView;
    private TextView tipText;
    /**
     * The first drawing; null while the first drawing is awaited.
     */
    private List firstPattern = null;
    private OtpSafeDao dataManager = OtpSafeDaoFactory.create(this);
    private SafeDialog dialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().registerActivity(this);
        setContentView(R.layout.gesturepassword_create);
        tipText = (TextView) findViewById(R.id.gesturepwd_create_text);
        lockPatternView = (LockPatternView) findViewById(R.id.gesturepwd_create_lockview);
        lockPatternView.setOnPatternListener(this);
        lockPatternView.setTactileFeedbackEnabled(true);
        tipText.setText(R.string.act_draw_gesture_pwd);
    }

    @Override
    protected void onDestroy() {
        if (dialog != null) {
            dialog.dismiss();
        }
        super.onDestroy();
    }

    private void showToast(int resId) {
        Toast.makeText(this, getResources().getString(resId), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPatternStart() {
    }

    @Override
    public void onPatternCleared() {
    }

    @Override
    public void onPatternCellAdded(List pattern) {
    }

    @Override
    public void onPatternDetected(List pattern) {
        // A short drawing is refused in both steps; the view clears it at the next touch.
        if (pattern.size() < 4) {
            lockPatternView.setDisplayMode(DisplayMode.Wrong);
            showToast(R.string.act_hpwd_length_error);
            return;
        }
        if (firstPattern == null) {
            firstPattern = pattern;
            lockPatternView.clearPattern();
            tipText.setText(R.string.act_confirm_hpwd);
            return;
        }
        String digits = UnlockGesturePasswordActivity.patternToString(pattern);
        // A confirmation that differs starts over with a new first drawing.
        if (!digits.equals(UnlockGesturePasswordActivity.patternToString(firstPattern))) {
            firstPattern = null;
            lockPatternView.setDisplayMode(DisplayMode.Wrong);
            tipText.setText(R.string.act_draw_gesture_pwd);
            showToast(R.string.act_two_hpwd_not_consistent);
            return;
        }
        SQLiteDatabase database = OtpDatabaseHelper.getInstance(this).getReadableDatabase();
        try {
            database.beginTransaction();
            // With a lock row, the tokens move from the key behind pinHash (the PIN or the old
            // gesture); with none, from the device key. The old question and answer are dropped,
            // since the answer wraps the old key.
            OtpSafe safeInfo = dataManager.findOne("1=1");
            if (ValueUtil.isNotNull(safeInfo)) {
                OtpHelper.reencryptTokens(
                        OtpHelper.getSavedHandKey(this, App.getInstance().pinHash), digits, this);
                safeInfo.setSafeType(2);
                safeInfo.setChecksumKey("");
                safeInfo.setQuestion("");
                safeInfo.setAnswer("");
                dataManager.updateAll(safeInfo);
            } else {
                OtpHelper.reencryptTokens(OtpHelper.getEncryptedDeviceKey(this), digits, this);
                OtpSafe newSafeInfo = new OtpSafe();
                newSafeInfo.setSafeType(2);
                dataManager.insert(newSafeInfo);
            }
            App.getInstance().getLockPatternUtils().saveLockPattern(pattern);
            App.getInstance().pinHash = OtpHelper.encryptWithNewKey(this, digits);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            firstPattern = null;
            lockPatternView.clearPattern();
            tipText.setText(R.string.act_draw_gesture_pwd);
            showToast(R.string.act_app_is_exception);
            return;
        } finally {
            database.endTransaction();
        }
        showToast(R.string.act_set_hpwd_success);
        // Not cancelable: the question is offered right after the gesture is set.
        dialog = new SafeDialog(this, DialogType.DIALOG_HAND_PWD);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
