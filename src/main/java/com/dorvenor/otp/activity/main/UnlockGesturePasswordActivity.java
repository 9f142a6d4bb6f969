/*
 * Gesture-pattern unlock screen whose behaviour depends on the "checkpwd_mark" extra it is started
 * with. The pattern view reports to UnlockGestureListener. The runnables and dialog listeners are
 * all built with this activity, and the static accessors expose its private state (error count,
 * tip text, handler, timer, mark) to code outside the class. patternToString turns a drawn pattern
 * into a digit string using a fixed 3x3 grid map. onCreate either starts timerRunnable when a
 * password lock time is set or sets the prompt for the mode; forgetPwd leads to the security
 * question or a re-activation dialog. onStop and onResume use SessionTimeoutManager to mark the
 * app locked when it leaves the foreground and to push an unlock screen on return.
 */
package com.dorvenor.otp.activity.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlevex.otp.view.LockPatternView;
import com.dorvenor.otp.activity.R;
import com.dorvenor.otp.activity.setting.CheckAnserActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.OtpHelper;
import unnamed.OtpSafeDao;
import unnamed.OtpSafeDaoFactory;
import unnamed.PatternCell;
import unnamed.PatternListener;
import unnamed.SafeDialog;
import unnamed.DialogType;
import unnamed.OtpSafe;
import unnamed.SessionTimeoutManager;
import unnamed.UnlockGestureCancelListener;
import unnamed.UnlockGestureConfirmListener;
import unnamed.UnlockGestureListener;
import unnamed.UnlockGestureLockRunnable;
import unnamed.UnlockGestureResetRunnable;
import unnamed.UnlockGestureTimerRunnable;
import unnamed.ValueUtil;

public class UnlockGesturePasswordActivity extends Activity {
    /**
     * Count of wrong patterns; changed only through the static setter and incrementer.
     */
    private int errorCount = 0;
    private LockPatternView lockPatternView;
    private TextView tipText;
    private TextView forgetPwdText;
    private Animation shakeAnimation;
    private Toast toast;
    private String mark;
    /**
     * Assigned from outside through setCountDownTimer; onDestroy cancels it if set.
     */
    private CountDownTimer countDownTimer = null;
    private SessionTimeoutManager pwdManager;

    /**
     * Maps a "row"+"column" key on the 3x3 grid to a digit 1-9 in row-major order, for example row
     * 1, column 2 gives "12" and digit "6".
     */
    private static Map patternCodeMap = new HashMap();

    static {
        patternCodeMap.put("00", "1");
        patternCodeMap.put("01", "2");
        patternCodeMap.put("02", "3");
        patternCodeMap.put("10", "4");
        patternCodeMap.put("11", "5");
        patternCodeMap.put("12", "6");
        patternCodeMap.put("20", "7");
        patternCodeMap.put("21", "8");
        patternCodeMap.put("22", "9");
    }

    /**
     * Built with the activity, so its runnables run on the thread that created the activity.
     */
    private Handler handler = new Handler();
    /**
     * These field initializers run before onCreate, so each helper holds the activity before any
     * views are bound.
     */
    private Runnable resetRunnable = new UnlockGestureResetRunnable(this);
    protected PatternListener patternListener = new UnlockGestureListener(this);
    public Runnable lockRunnable = new UnlockGestureLockRunnable(this);
    Runnable timerRunnable = new UnlockGestureTimerRunnable(this);

    /**
     * Returns the value just stored.
     */
    public static int setErrorCount(UnlockGesturePasswordActivity activity, int errorCount) {
        activity.errorCount = errorCount;
        return activity.errorCount;
    }

    public static CountDownTimer setCountDownTimer(UnlockGesturePasswordActivity activity, CountDownTimer timer) {
        activity.countDownTimer = timer;
        return activity.countDownTimer;
    }

    public static LockPatternView getLockPatternView(UnlockGesturePasswordActivity activity) {
        return activity.lockPatternView;
    }

    /**
     * The activity argument is unused; the call goes straight to patternToString.
     */
    public static String getPatternString(UnlockGesturePasswordActivity activity, List pattern) {
        return patternToString(pattern);
    }

    /**
     * A null or empty pattern gives null. Otherwise each cell maps to one digit, so cells (0,0),
     * (1,1), (2,2) give "159".
     */
    public static String patternToString(List pattern) {
        if (!ValueUtil.isNotEmpty(pattern)) {
            return null;
        }
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < pattern.size(); i++) {
            PatternCell cell = (PatternCell) pattern.get(i);
            String key = String.valueOf(cell.getRow())
                    + String.valueOf(cell.getColumn());
            buf.append(patternCodeMap.get(key));
        }
        return buf.toString();
    }

    public static void showToast(UnlockGesturePasswordActivity activity, CharSequence msg) {
        activity.showToast(msg);
    }

    /**
     * One Toast is reused, so a new message replaces the text on screen instead of queueing
     * another toast.
     */
    private void showToast(CharSequence msg) {
        if (toast == null) {
            toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
        } else {
            toast.setText(msg);
        }
        toast.show();
    }

    public static Runnable getResetRunnable(UnlockGesturePasswordActivity activity) {
        return activity.resetRunnable;
    }

    public static String getMark(UnlockGesturePasswordActivity activity) {
        return activity.mark;
    }

    /**
     * Post-increment returns the old value: with errorCount 2 this returns 2 and leaves the field
     * at 3.
     */
    public static int incrementErrorCount(UnlockGesturePasswordActivity activity) {
        return activity.errorCount++;
    }

    public static TextView getTipText(UnlockGesturePasswordActivity activity) {
        return activity.tipText;
    }

    public static Animation getShakeAnimation(UnlockGesturePasswordActivity activity) {
        return activity.shakeAnimation;
    }

    public static int getErrorCount(UnlockGesturePasswordActivity activity) {
        return activity.errorCount;
    }

    public static TextView getForgetPwdText(UnlockGesturePasswordActivity activity) {
        return activity.forgetPwdText;
    }

    public static Handler getHandler(UnlockGesturePasswordActivity activity) {
        return activity.handler;
    }

    public void forgetPwd(View view) {
        // In mode "5" the pending unlock is cleared and a PIN reset is flagged before the recovery
        // flow starts.
        if ("5".equals(mark)) {
            App.getInstance().needsUnlock = false;
            App.getInstance().pinResetPending = true;
        }
        OtpSafeDao safeDao = OtpSafeDaoFactory.create(this);
        OtpSafe info = safeDao.findOne("1=1");
        // A missing safe row shows an error. A non-empty question opens CheckAnserActivity;
        // otherwise the re-activation dialog is shown.
        if (!ValueUtil.isNotNull(info)) {
            Toast.makeText(this, getResources().getString(R.string.act_get_safe_info_error),
                    Toast.LENGTH_SHORT).show();
        } else {
            String question = info.getQuestion();
            if (ValueUtil.isNotBlank(question)) {
                Intent intent = new Intent(this, CheckAnserActivity.class);
                startActivity(intent);
                return;
            } else {
                SafeDialog dialog = new SafeDialog(this,
                        DialogType.DIALOG_RE_ACTIVE);
                dialog.show();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().registerActivity(this);
        setContentView(R.layout.gesturepassword_unlock);
        Bundle bundle = this.getIntent().getExtras();
        // getExtras returns null if the Intent has no extras, and then this line throws; both
        // callers shown here attach a Bundle.
        mark = bundle.getString("checkpwd_mark");
        forgetPwdText = (TextView) this.findViewById(R.id.gesturepwd_unlock_forget);
        lockPatternView = (LockPatternView) this.findViewById(R.id.gesturepwd_unlock_lockview);
        lockPatternView.setOnPatternListener(patternListener);
        lockPatternView.setTactileFeedbackEnabled(true);
        tipText = (TextView) findViewById(R.id.gesturepwd_unlock_text);
        shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake_x);

        // While a lock time is set, the forget link is hidden in modes "2", "3", "4" and "6", made
        // unclickable in every mode, and timerRunnable is posted with no delay.
        if (OtpHelper.getPwdErrorState(this).getPasswordLockTime() > 0) {
            if ("2".equals(mark) || "3".equals(mark) || "4".equals(mark) || "6".equals(mark)) {
                forgetPwdText.setVisibility(View.GONE);
            }
            forgetPwdText.setClickable(false);
            handler.postDelayed(timerRunnable, 0);
        } else {
            // Modes "1" and "5" get the unlock prompt, while modes "2", "3", "4" and "6" get the
            // plain input prompt and no forget link. Any other mark keeps the layout's text, and
            // in all cases the link becomes clickable.
            if ("1".equals(mark)) {
                tipText.setText(getResources().getString(R.string.act_input_unlock_hpwd));
            }
            if ("2".equals(mark) || "3".equals(mark) || "4".equals(mark) || "6".equals(mark)) {
                forgetPwdText.setVisibility(View.GONE);
                tipText.setText(getResources().getString(R.string.act_input_hpwd));
            }
            if ("5".equals(mark)) {
                tipText.setText(getResources().getString(R.string.act_input_unlock_hpwd));
            }
            forgetPwdText.setClickable(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            // Stops the countdown so it does not keep ticking after the activity is gone.
            countDownTimer.cancel();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In modes "5" and "1" the back key opens a confirmation dialog and is consumed; other
        // modes and keys use the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && ("5".equals(mark) || "1".equals(mark))) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.act_tip);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setMessage(R.string.act_exit_tip);
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.btn_OK, new UnlockGestureConfirmListener(this));
            builder.setNegativeButton(R.string.btn_back, new UnlockGestureCancelListener(this));
            AlertDialog dialog = builder.create();
            dialog.show();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onResume() {
        // Set here and read by onStop, which always follows an onResume.
        pwdManager = SessionTimeoutManager.getInstance(this);
        // Clears the locked flag that onStop set, then lets the manager check whether the timeout
        // has passed.
        if (pwdManager.isLocked()) {
            pwdManager.setLocked(false);
            pwdManager.checkTimeout();
        }
        // In modes "2", "3", "4", "6" with needsUnlock set, an unlock screen is pushed on top.
        // Lock type 1 opens the PIN check, and type 2 opens this activity in mode "5".
        if (("2".equals(mark) || "3".equals(mark) || "4".equals(mark) || "6".equals(mark))
                && App.getInstance().needsUnlock) {
            if (pwdManager.getLockType() == 1) {
                startActivity(new Intent(this, LockScreenCheckPinActivity.class));
            } else if (pwdManager.getLockType() == 2) {
                Bundle bundle = new Bundle();
                bundle.putString("checkpwd_mark", "5");
                Intent intent = new Intent(this,
                        UnlockGesturePasswordActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only the first stop after leaving the foreground records the start time; a later stop
        // while still locked keeps the earlier time.
        if ((!pwdManager.isLocked()) && (!pwdManager.isAppInForeground())) {
            pwdManager.setLocked(true);
            pwdManager.recordStartTime();
        }
    }
}
