/*
 * Sets up a PIN lock and, once one exists, offers the actions on it. It extends Activity rather
 * than BaseActivity, so it registers with App itself and keeps its own lock timing. onStop marks
 * the session locked when the app leaves the foreground. onResume rebuilds the layout, clears that
 * mark, asks SessionTimeoutManager to check the timeout, and routes to an unlock screen when
 * App.needsUnlock is set. createPin validates two entries and, within one transaction, re-encrypts
 * the tokens to the new PIN, updates or creates the safe record, refreshes App.pinHash and shows
 * the set-question dialog.
 */
package com.dorvenor.otp.activity.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dorvenor.otp.activity.R;
import com.dorvenor.otp.activity.main.App;
import com.dorvenor.otp.activity.main.CustomMenuTabActivity;
import com.dorvenor.otp.activity.main.LockScreenCheckPinActivity;
import com.dorvenor.otp.activity.main.UnlockGesturePasswordActivity;

import unnamed.AlertHelper;
import unnamed.ByteLengthFilter;
import unnamed.ChangePinCancelListener;
import unnamed.ChangePinOkListener;
import unnamed.DialogType;
import unnamed.OtpDatabaseHelper;
import unnamed.OtpHelper;
import unnamed.OtpSafeDao;
import unnamed.OtpSafeDaoFactory;
import unnamed.PinLengthWatcher;
import unnamed.SafeDialog;
import unnamed.OtpSafe;
import unnamed.SessionTimeoutManager;
import unnamed.ValueUtil;

public class SafePinCodeActivity extends Activity {
    /**
     * Set in onCreate so other classes can reach the running instance, and cleared when it is
     * destroyed.
     */
    public static Activity activeInstance = null;
    private EditText firstPinEditText, confirmPinEditText;
    /**
     * Filled in createPin from the two edit texts.
     */
    private String firstPin, confirmPin;
    private RelativeLayout modifyQuesLayout, setQuesLayout;
    /**
     * Assigned in initViews, which onResume calls before reading it. It is fetched again in
     * onResume when an unlock is needed.
     */
    private SessionTimeoutManager lockSettings;
    private LinearLayout initLayout, okLayout;
    private OtpSafeDao dataManager = OtpSafeDaoFactory.create(this);
    /**
     * Copied from the "closemark" extra. The value "2" makes the back key open
     * CustomMenuTabActivity. getString may return null, so each comparison puts the literal first.
     */
    private String closeMark = "";
    /**
     * The most recent SafeDialog this screen opened, kept so onDestroy can dismiss it. It stays
     * null until a button opens one.
     */
    private SafeDialog dialog = null;

    private void initViews() {
        setContentView(R.layout.safe_pincode_page);
        lockSettings = SessionTimeoutManager.getInstance(this);
        initLayout = (LinearLayout) findViewById(R.id.init_ly);
        okLayout = (LinearLayout) findViewById(R.id.ok_ly);
        // A lock type of 1 is the state onResume routes to the PIN lock screen. In that state
        // the screen shows the options for an existing PIN instead of the setup form, except
        // after a forgot-PIN answer (closemark "2"), where a new PIN is set.
        if (lockSettings.getLockType() == 1 && !"2".equals(getIntent().getStringExtra("closemark"))) {
            initLayout.setVisibility(View.GONE);
            okLayout.setVisibility(View.VISIBLE);
        }
        Bundle bundle = this.getIntent().getExtras();
        if (ValueUtil.isNotNull(bundle)) {
            closeMark = bundle.getString("closemark");
        }
        firstPinEditText = (EditText) findViewById(R.id.set_first_pin);
        confirmPinEditText = (EditText) findViewById(R.id.set_confirm_pin);
        modifyQuesLayout = (RelativeLayout) findViewById(R.id.btn_modify_safe_ques);
        setQuesLayout = (RelativeLayout) findViewById(R.id.btn_set_safe_ques);
        OtpSafe safeInfo = dataManager.findOne("1=1");
        // A non-blank question means a security question exists. That decides whether the modify
        // or the set button is shown.
        if (ValueUtil.isNotNull(safeInfo) && ValueUtil.isNotBlank(safeInfo.getQuestion())) {
            modifyQuesLayout.setVisibility(View.VISIBLE);
        } else {
            setQuesLayout.setVisibility(View.VISIBLE);
        }
        firstPinEditText.addTextChangedListener(new PinLengthWatcher(firstPinEditText,
                this));
        confirmPinEditText.addTextChangedListener(new PinLengthWatcher(
                confirmPinEditText, this));
        ByteLengthFilter.setFilter(this, firstPinEditText, 32,
                getResources().getString(R.string.act_pin_length_tip));
        ByteLengthFilter.setFilter(this, confirmPinEditText, 32,
                getResources().getString(R.string.act_pin_length_tip));
    }

    public void back(View v) {
        finish();
    }

    public void changePinLock(View v) {
        // Asks for confirmation before the lock is switched. The OK and cancel actions are left to
        // the listener objects, which receive this activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(SafePinCodeActivity.this)
                .setTitle(R.string.act_tip)
                .setMessage(R.string.act_set_safe_hpwd_tip);
        builder.setPositiveButton(R.string.btn_OK,
                new ChangePinOkListener(this));
        builder.setNegativeButton(R.string.btn_cancel,
                new ChangePinCancelListener(this));
        builder.show();
    }

    public void createPin(View v) {
        // Checks run in order: the first PIN is present, it is 4 to 32 characters, the
        // confirmation is present, and the two are equal. The first failure shows an alert and
        // returns; with "12345" and "12354", only the last check fails.
        firstPin = firstPinEditText.getText().toString();
        confirmPin = confirmPinEditText.getText().toString();
        if (!ValueUtil.isNotEmptyString(firstPin)) {
            AlertHelper.showAlertDialog(SafePinCodeActivity.this,
                    getResources().getString(R.string.act_input_pin_tip));
            return;
        } else if ((firstPin.length() < 4) || (firstPin.length() > 32)) {
            AlertHelper.showAlertDialog(SafePinCodeActivity.this,
                    getResources().getString(R.string.act_input_new_pin_len_err));
            return;
        } else if (!ValueUtil.isNotEmptyString(confirmPin)) {
            AlertHelper.showAlertDialog(SafePinCodeActivity.this, getResources()
                    .getString(R.string.act_input_conf_pin_tip));
            return;
        } else if (!ValueUtil.equalsExact(firstPin, confirmPin)) {
            AlertHelper.showAlertDialog(
                    SafePinCodeActivity.this,
                    getResources().getString(
                            R.string.act_two_pin_not_consistent));
            return;
        } else {
            // The record lookup and all writes run inside this transaction.
            // setTransactionSuccessful is the last step in try, so an exception anywhere earlier,
            // including in the toast or dialog, lets endTransaction end it unmarked. The error
            // toast is shown instead.
            SQLiteDatabase database = OtpDatabaseHelper.getInstance(this)
                    .getReadableDatabase();
            try {
                database.beginTransaction();
                OtpSafe safeInfo = dataManager.findOne("1=1");
                if (ValueUtil.isNotNull(safeInfo)) {
                    // When a record exists, the tokens' source key comes from getSavedHandKey
                    // using the current App.pinHash. At this point pinHash still reflects the lock
                    // being replaced, because it is overwritten only after this branch.
                    OtpHelper.reencryptTokens(
                            OtpHelper.getSavedHandKey(this,
                                            App.getInstance().pinHash),
                            firstPin, this);
                    safeInfo.setSafeType(1);
                    safeInfo.setChecksumKey(OtpHelper.encryptWithDevice(firstPin, this));
                    // Clearing the question and answer drops the old security question and answer.
                    // initViews then shows the set button rather than modify.
                    safeInfo.setQuestion("");
                    safeInfo.setAnswer("");
                    dataManager.updateAll(safeInfo);
                } else {
                    // With no record yet, the tokens are moved from the key returned by
                    // getEncryptedDeviceKey. A fresh record gets safe type 1 and the checksum, but
                    // no question or answer.
                    OtpHelper.reencryptTokens(
                            OtpHelper.getEncryptedDeviceKey(this), firstPin, this);
                    OtpSafe newSafeInfo = new OtpSafe();
                    newSafeInfo.setSafeType(1);
                    newSafeInfo.setChecksumKey(OtpHelper.encryptWithDevice(firstPin, this));
                    dataManager.insert(newSafeInfo);
                }
                // Set after both branches, so a later call into this method with a record present
                // derives the source key from this PIN.
                App.getInstance().pinHash = OtpHelper.encryptWithNewKey(this, firstPin);
                Toast.makeText(SafePinCodeActivity.this,
                        getResources().getString(R.string.act_set_pin_success), Toast.LENGTH_SHORT).show();
                // The dialog cannot be dismissed by the back key or an outside touch. Unlike the
                // one in SafeModifyPinActivity, it gets no third argument.
                dialog = new SafeDialog(this, DialogType.DIALOG_SET_SAFE_QUES);
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                database.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(SafePinCodeActivity.this,
                        getResources().getString(R.string.act_set_pin_error), Toast.LENGTH_SHORT).show();
            } finally {
                database.endTransaction();
            }
        }
    }

    public void disenablePin(View v) {
        // This handler and the other dialog handlers below store their dialog in the field, so
        // onDestroy can dismiss whichever was opened last.
        dialog = new SafeDialog(this, DialogType.DIALOG_CANCEL);
        dialog.show();
    }

    public void modify(View v) {
        dialog = new SafeDialog(this, DialogType.DIALOG_MODIFY_PIN_CHECK);
        dialog.show();
    }

    public void modifyQues(View v) {
        dialog = new SafeDialog(this, DialogType.DIALOG_MODIFY_QUES);
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().registerActivity(this);
        // activeInstance is set here, but the layout is not built; initViews runs in onResume on
        // every resume.
        activeInstance = this;
    }

    @Override
    protected void onDestroy() {
        try {
            // dialog is null when no button opened one. The catch absorbs whatever dismiss throws
            // so the rest of onDestroy still runs.
            dialog.dismiss();
        } catch (Exception e) {
            System.out.println("dialog cancel error!");
        }
        // Cleared only if it still points at this instance, so a newer instance that has already
        // replaced it keeps its reference.
        if (activeInstance == this) {
            activeInstance = null;
        }
        super.onDestroy();
    }

    /* react to pressing back button */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For closemark "2", the back key finishes this screen and opens CustomMenuTabActivity.
        // super.onKeyDown still runs for every key.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (("2").equals(closeMark))) {
            finish();
            startActivity(new Intent(this, CustomMenuTabActivity.class));
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        // initViews runs first because it assigns lockSettings, which the next line reads. It also
        // re-reads the lock type and question state each time the screen comes back.
        initViews();
        // A lock mark left by onStop is cleared and checkTimeout is called before the needsUnlock
        // flag below is read.
        if (lockSettings.isLocked()) {
            lockSettings.setLocked(false);
            lockSettings.checkTimeout();
        }
        super.onResume();
        if (App.getInstance().needsUnlock) {
            lockSettings = SessionTimeoutManager.getInstance(this);
            // Lock type 1 goes to the PIN check. Type 2 goes to the gesture check with mark "5". Any
            // other type shows no unlock screen.
            if (lockSettings.getLockType() == 1) {
                startActivity(new Intent(this, LockScreenCheckPinActivity.class));
            } else if (lockSettings.getLockType() == 2) {
                Bundle bundle = new Bundle();
                bundle.putString("checkpwd_mark", "5");
                Intent intent = new Intent(this, UnlockGesturePasswordActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The session is marked locked and a start time recorded only when it is not already
        // locked and the app is no longer in the foreground. onResume pairs with this by clearing
        // the mark.
        if (!lockSettings.isLocked()) {
            if (!lockSettings.isAppInForeground()) {
                lockSettings.setLocked(true);
                lockSettings.recordStartTime();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // On a finger-down touch that reaches the activity, the soft keyboard is hidden. The
        // focused view and its window token are both checked for null first.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }

    public void setSafeQues(View v) {
        dialog = new SafeDialog(this, DialogType.DIALOG_SET_QUES_CHECK);
        dialog.show();
    }

    public void unlockSetting(View v) {
        // Opens the lock and unlock settings menu without finishing this screen.
        startActivity(new Intent(this, SetLockUnlockActivity.class));
    }
}
