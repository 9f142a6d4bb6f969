/*
 * A multi-purpose dialog: its DialogType decides in onCreate which layout is shown and which
 * buttons are wired to this object's onClick. onClick then dispatches on the clicked view id. Each
 * type fills the fields its branch reads: pinEdit for the three PIN checks, answerEdit and
 * safeInfo for the question checks, tokenName and newTokenNameEdit for renaming, and safeCheckBox
 * for the two set-question prompts. A branch therefore works only with the type that set it up.
 * Branches read and update the OtpSafe row and the lock counters through the DAOs and OtpHelper,
 * then start the next activity and mostly dismiss.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvenor.otp.activity.R;
import com.dorvenor.otp.activity.main.App;
import com.dorvenor.otp.activity.main.CustomMenuTabActivity;
import com.dorvenor.otp.activity.main.LockAppCheckPinActivity;
import com.dorvenor.otp.activity.setting.SafeModifyPinActivity;
import com.dorvenor.otp.activity.setting.SafePinCodeActivity;
import com.dorvenor.otp.activity.setting.SafeQuestionActivity;

public class SafeDialog extends Dialog implements android.view.View.OnClickListener {
    private CheckBox safeCheckBox;

    /**
     * Set in onCreate from the checkbox's initial state, then by SafeCheckListener or
     * HandPwdCheckListener on each toggle; the set-question and hand-password branches of onClick
     * branch on it.
     */
    boolean safeEnabled = false;
    private Context context;
    private TextView questionNameView;
    private EditText answerEdit;
    private TextView oldTokenNameView;
    private EditText newTokenNameEdit;
    private String tokenName;
    private DialogType dialogType = DialogType.DIALOG_SET_SAFE_QUES;
    private String message;
    private EditText pinEdit;
    private OtpSafeDao safeInfoDao = null;
    /**
     * Holds the first OtpSafe row. onCreate loads it for the question types and the mbtnOk branch
     * compares the answer against it; the PIN branches reload it before use.
     */
    private OtpSafe safeInfo = null;
    /**
     * Set to "0" or "1" by the two question-modify types and passed on as the SafeQuestionActivity
     * flag after a correct answer.
     */
    private String questionMode;
    /**
     * Receives the renamed TokenItem in the btn_save branch; only the four-argument constructor
     * sets it.
     */
    private TokenVisitor listener = null;
    // passed on as "closemark"; "1" and "2" also finish the calling activity
    private String closeMark = null;

    /**
     * With this constructor closeMark stays null, so the set-question branch with an unticked box
     * goes to CustomMenuTabActivity and forwards a null closemark.
     */
    public SafeDialog(Context context, DialogType type) {
        super(context, R.style.dialog);
        this.context = context;
        dialogType = type;
    }


    public SafeDialog(Context context, DialogType type, String closemark) {
        super(context, R.style.dialog);
        this.context = context;
        dialogType = type;
        this.closeMark = closemark;
    }


    /**
     * Used for DIALOG_MODIFY_TKN_NAME; onCreate calls tokenNameStr.length() and the save branch
     * calls replace on it, so it must not be null for that type.
     */
    public SafeDialog(Context context, DialogType type, String tokenNameStr, TokenVisitor listener) {
        super(context, R.style.dialog);
        this.context = context;
        dialogType = type;
        tokenName = tokenNameStr;
        this.listener = listener;
    }

    /**
     * Blanks the question and answer of the first safe row and writes it back. When no row exists,
     * nothing is written.
     */
    private void clearSafeQuestion() {
        // findOne with "1=1" matches any row, so this edits whichever row the DAO returns first;
        // it also overwrites the safeInfoDao and safeInfo fields.
        safeInfoDao = OtpSafeDaoFactory.create(context);
        safeInfo = safeInfoDao.findOne("1=1");
        if (ValueUtil.isNotNull(safeInfo)) {
            safeInfo.setQuestion("");
            safeInfo.setAnswer("");
            safeInfoDao.updateAll(safeInfo);
        }
    }

    /**
     * Starts SafeQuestionActivity with flag as its "flag" extra. Callers pass "0" from the
     * set-question button and mode "0", and "1" from the hand-password button and mode "1".
     */
    private void startSafeQuestion(String flag, int actflag) {
        Bundle bundle = new Bundle();
        bundle.putString("flag", flag);
        Intent intent = new Intent(context, SafeQuestionActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Clicks arrive from the buttons onCreate wired for the current type, and each branch relies
     * on the fields that type initialised.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_set_safe_ques)
        {
            // The question and answer are blanked whether or not the box is ticked, so an unticked
            // box leaves the row with neither.
            dismiss();
            clearSafeQuestion();
            if (safeEnabled)
            {
                // Finishing first means the question screen opens without the caller underneath;
                // flag "0" is the same flag the set-question PIN check sends.
                if("1".equals(closeMark) ||"2".equals(closeMark)){
                    ((Activity)context).finish();
                }

                startSafeQuestion("0", 0);
            }else
            {
                ((Activity)context).finish();

                // The closemark extra is forwarded even when null, and pendingTab is set to 1 for
                // either target. For example, closeMark "1" goes to SafePinCodeActivity, while "2"
                // or null goes to CustomMenuTabActivity.
                Bundle bundle = new Bundle();
                bundle.putString("closemark", closeMark);

                Intent intent = new Intent(context, CustomMenuTabActivity.class);
                App.getInstance().pendingTab = 1;
                if ("1".equals(closeMark))
                {
                    intent = new Intent(context, SafePinCodeActivity.class);
                }
                intent.putExtras(bundle);
                context.startActivity(intent);
                OtpHelper.finishSecurityActivities();
            }
        }
        else if (v.getId() == R.id.mbtnOk) {
            // Answer check for the two question-modify types; a blank answer only shows a tip and
            // calls none of the retry bookkeeping.
            String answerStr = answerEdit.getText().toString();
            if (!ValueUtil.isNotBlank(answerStr)) {
                Toast.makeText(context, context.getResources().getString(R.string.act_input_question_answer), Toast.LENGTH_SHORT).show();
            } else {
                OtpConfig errorInfo = OtpHelper.getAnswerErrorState(context);
                // When getAnswerCurrentRetry is 0, the lock tip shows and the answer is not
                // compared at all.
                if(errorInfo.getAnswerCurrentRetry() == 0)
                {
                    Toast.makeText(context, context.getResources().getString(R.string.act_answer_err_lock_tip),Toast.LENGTH_SHORT).show();
                }else {
                    // The typed answer goes through encryptStoredKey before the comparison, so the
                    // stored answer must have been written in that same form.
                    String encryptedAnswer = OtpHelper.encryptStoredKey(answerStr, context);
                    if (ValueUtil.equalsTrimmed(encryptedAnswer, safeInfo.getAnswer())) {
                        this.dismiss();
                        // questionMode picks the flag: DIALOG_MODIFY_QUES set "0" and
                        // DIALOG_HANDLE_MODIFY_QUES set "1".
                        if ("0".equals(questionMode)) {
                            startSafeQuestion("0", 0);
                        } else {
                            startSafeQuestion("1", 0);
                        }
                        // Clears the answer error state using the errorInfo read before the
                        // comparison.
                        OtpHelper.clearAnswerLock(context, errorInfo);
                    } else {
                        // onAnswerError receives the count as read before this attempt and returns
                        // the tip text shown.
                        Toast.makeText(context, OtpHelper.onAnswerError(context, errorInfo.getAnswerCurrentRetry()), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
        else if (v.getId() == R.id.cbtnOk)
        {
            // PIN check for DIALOG_CANCEL, which on success removes the stored PIN.
            String pinStr = pinEdit.getText().toString();
            // Empty input gets the input tip. Otherwise the length must be 4 to 32 characters
            // inclusive: "123" and a 33-character PIN get the length tip, while "1234" goes on to
            // the check.
            if (!ValueUtil.isNotEmptyString(pinStr))
            {
                Toast.makeText(context, context.getResources().getString(R.string.act_input_pin_tip), Toast.LENGTH_SHORT).show();
            } else if ((pinStr.length() < 4) || (pinStr.length() > 32))
            {
                Toast.makeText(context, context.getResources().getString(R.string.act_check_pin_len_err), Toast.LENGTH_SHORT).show();
            } else
            {
                // Both are obtained before the transaction; configDao is used at the end of the
                // success path.
                OtpConfigDao configDao = OtpConfigDaoFactory.create(context);
                OtpDatabaseHelper dbHelper = OtpDatabaseHelper.getInstance(context);
                // If any call below throws, setTransactionSuccessful is skipped and endTransaction
                // rolls back the work done in this transaction; the user sees the generic
                // exception tip.
                SQLiteDatabase db = dbHelper.getReadableDatabase();
                try
                {
                    db.beginTransaction();

                    // The error state is read before the comparison, so its retry count reflects
                    // attempts made before this one.
                    OtpConfig errorInfo = OtpHelper.getPwdErrorState(context);
                    safeInfoDao = OtpSafeDaoFactory.create(context);
                    safeInfo = safeInfoDao.findOne("1=1");
                    String encryptedPinStr = OtpHelper.encryptWithDevice(pinStr, context);
                    // A missing OtpSafe row counts as a wrong PIN; a match needs the value from
                    // encryptWithDevice to equal the row's checksum key exactly.
                    if (ValueUtil.isNotNull(safeInfo) && encryptedPinStr.equals(safeInfo.getChecksumKey())) {
                        // Lock defaults are reset, a random init PIN is stored, and the tokens are
                        // re-encrypted with the entered PIN and the key from
                        // getEncryptedDeviceKey. All of this happens before the OtpSafe rows are
                        // deleted, so a throw in any of these steps leaves the row in place.
                        OtpHelper.resetLockDefaults(context, errorInfo);
                        OtpConfigDao laterConfigDao = OtpConfigDaoFactory.create(context);
                        errorInfo.setInitPin(OtpHelper.getRandomEncryptedKey(context));
                        laterConfigDao.updateInitPin(errorInfo);

                        String newDeviceKey = OtpHelper.getEncryptedDeviceKey(context);
                        OtpHelper.reencryptTokens(pinStr, newDeviceKey, context);

                        // Clearing the cached hash and deleting every OtpSafe row removes the PIN;
                        // the check-password time for this config is then set to 60.
                        App.getInstance().pinHash = "";
                        this.dismiss();
                        safeInfoDao.deleteAll();
                        configDao.updateCheckPwdTime(errorInfo.getConfigId(), 60);

                        ((Activity) context).finish();
                    } else {
                        // For example, with currentRetry 3 a wrong PIN only shows the tip; with 1
                        // it also opens LockAppCheckPinActivity and closes the dialog.
                        int currentRetry = errorInfo.getPasswordCurrentRetry();
                        Toast.makeText(context, OtpHelper.onPwdErrorAndGetTip(context, currentRetry), Toast.LENGTH_SHORT).show();
                        if (currentRetry == 1) {
                            context.startActivity(new Intent(context, LockAppCheckPinActivity.class));
                            this.dismiss();
                        }
                    }
                    // Reached on both the match and the mismatch path; only an exception leaves
                    // the transaction unmarked.
                    db.setTransactionSuccessful();
                } catch (Exception e)
                {
                    Toast.makeText(context, context.getResources().getString(R.string.act_app_is_exception), Toast.LENGTH_SHORT).show();
                } finally
                {
                    db.endTransaction();
                }
            }
        } else if (v.getId() == R.id.btnOk_hand_pwd) {
            // Counterpart of the set-question button: it does the same clearing and checkbox test
            // but sends flag "1", ignores closeMark, and finishes the calling activity on both
            // paths.
            this.dismiss();
            clearSafeQuestion();
            if (safeEnabled) {

                startSafeQuestion("1", 1);
            } else {
                context.startActivity(new Intent(context, CustomMenuTabActivity.class));
                App.getInstance().pendingTab = 1;
                OtpHelper.finishSecurityActivities();
            }
            ((Activity) context).finish();
        } else if (v.getId() == R.id.btn_cancel) {
            this.dismiss();
        } else if (v.getId() == R.id.btn_go_on) {
            // This branch comes from the re-activate confirmation and needs no fields from
            // onCreate.
            OtpConfigDao configDao = OtpConfigDaoFactory.create(context);

            // Wipes all tokens and the safe row, and clears the cached PIN hash, the unlock
            // requirement and the pending reset.
            this.dismiss();
            //删除数据库中所有动态口令信息
            TokenDao tokenNameDao = TokenDaoFactory.create(context);
            safeInfoDao = OtpSafeDaoFactory.create(context);
            tokenNameDao.deleteWhere("1=1");
            safeInfoDao.deleteAll();
            App.getInstance().pinHash = "";
            App.getInstance().needsUnlock = false;
            App.getInstance().pinResetPending = false;
            // resetLockDefaults gets null because no error state has been read yet; the state is
            // read afterwards only for its config id.
            OtpHelper.resetLockDefaults(context, null);
            OtpConfig errorInfo = OtpHelper.getPwdErrorState(context);
            configDao.updateCheckPwdTime(errorInfo.getConfigId(), 60);
            context.startActivity(new Intent(context, CustomMenuTabActivity.class));
            ((Activity) context).finish();
        }else if (v.getId() == R.id.btn_save ) {
            // The current token is looked up before validation. Single quotes are doubled for the
            // SQL literal, so a name A'B queries tknname='A''B'.
            TokenDao dao = TokenDaoFactory.create(context);
            TokenItem item = dao.findOne("tknname='" + tokenName.replace("'", "''") + "'");
            String newTokenName = newTokenNameEdit.getText().toString();
            // Checks run in order: blank, more than 32 by ByteLengthFilter.byteLength, equal to
            // the old name, then taken by another token; the item is renamed only when all of them
            // pass.
            if (!ValueUtil.isNotBlank(newTokenName)) {
                Toast.makeText(context, context.getResources().getString(R.string.act_input_new_tkn_name), Toast.LENGTH_SHORT)
                        .show();
            } else if (ByteLengthFilter.byteLength(newTokenName) > 32) {
                Toast.makeText(context, context.getResources().getString(R.string.act_tkn_name_length_tip), Toast.LENGTH_SHORT)
                        .show();
            } else if (!ValueUtil.equalsTrimmed(newTokenName, tokenName)) {
                // Another token already holding the new name blocks the rename.
                if (ValueUtil.isNotNull(dao.findOne("tknname='" + newTokenName.replace("'", "''") + "'"))) {
                    Toast.makeText(context, context.getResources().getString(R.string.act_tkn_name_is_exist), Toast.LENGTH_SHORT)
                            .show();
                } else {
                    // The renamed item is not written here; it is handed to listener.visit, and
                    // the dialog then closes.
                    item.setName(newTokenName);
                    listener.visit(item);
                    this.dismiss();
                }
            } else {
                Toast.makeText(context, context.getResources().getString(R.string.act_old_new_tkn_name_is_same), Toast.LENGTH_SHORT)
                    .show();
            }
        }  else if (v.getId() == R.id.btn_check_pin)
        {
            // Same PIN validation as cbtnOk, but with no transaction and no change to the stored
            // PIN.
            String pinStr = pinEdit.getText().toString();
            if (!ValueUtil.isNotEmptyString(pinStr))
            {
                Toast.makeText(context, context.getResources().getString(R.string.act_input_pin_tip), Toast.LENGTH_SHORT).show();
            } else if ((pinStr.length() < 4) || (pinStr.length() > 32))
            {
                Toast.makeText(context, context.getResources().getString(R.string.act_check_pin_len_err), Toast.LENGTH_SHORT).show();
            } else
            {
                OtpConfig errorInfo = OtpHelper.getPwdErrorState(context);
                safeInfoDao = OtpSafeDaoFactory.create(context);
                safeInfo = safeInfoDao.findOne("1=1");
                String encryptedPinStr = OtpHelper.encryptWithDevice(pinStr, context);
                // On a match the password error state resets and SafeModifyPinActivity opens with
                // the entered PIN as its "oldpin" extra.
                if (ValueUtil.isNotNull(safeInfo) && encryptedPinStr.equals(safeInfo.getChecksumKey())) {
                    OtpHelper.resetPwdErrorState(context, errorInfo);
                    Bundle bundle = new Bundle();
                    bundle.putString("oldpin", pinStr);
                    Intent intent = new Intent(context, SafeModifyPinActivity.class);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                    this.dismiss();
                } else {
                    // Wrong-PIN handling matches cbtnOk: the tip comes from onPwdErrorAndGetTip,
                    // and a count of 1 before this attempt also opens LockAppCheckPinActivity.
                    int currentRetry = errorInfo.getPasswordCurrentRetry();
                    Toast.makeText(context, OtpHelper.onPwdErrorAndGetTip(context, currentRetry), Toast.LENGTH_SHORT).show();
                    if (currentRetry == 1) {
                        context.startActivity(new Intent(context, LockAppCheckPinActivity.class));
                        this.dismiss();
                    }
                }
            }
        } else if (v.getId() == R.id.btn_set_quest_check_pin)
        {
            // PIN gate for DIALOG_SET_QUES_CHECK. A correct PIN opens SafeQuestionActivity with
            // flag "0", the same extra startSafeQuestion("0", 0) builds.
            String pinStr = pinEdit.getText().toString();
            if (!ValueUtil.isNotEmptyString(pinStr))
            {
                Toast.makeText(context, context.getResources().getString(R.string.act_input_pin_tip), Toast.LENGTH_SHORT).show();
            } else if ((pinStr.length() < 4) || (pinStr.length() > 32))
            {
                Toast.makeText(context, context.getResources().getString(R.string.act_check_pin_len_err), Toast.LENGTH_SHORT).show();
            } else
            {
                OtpConfig errorInfo = OtpHelper.getPwdErrorState(context);
                safeInfoDao = OtpSafeDaoFactory.create(context);
                safeInfo = safeInfoDao.findOne("1=1");
                String encryptedPinStr = OtpHelper.encryptWithDevice(pinStr, context);
                if (ValueUtil.isNotNull(safeInfo) && encryptedPinStr.equals(safeInfo.getChecksumKey()))
                {
                    this.dismiss();
                    OtpHelper.resetPwdErrorState(context, errorInfo);
                    Bundle bundle = new Bundle();
                    bundle.putString("flag", "0");
                    Intent intent = new Intent(context, SafeQuestionActivity.class);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                } else {
                    // Same retry handling as the other two PIN checks.
                    int currentRetry = errorInfo.getPasswordCurrentRetry();
                    Toast.makeText(context, OtpHelper.onPwdErrorAndGetTip(context, currentRetry), Toast.LENGTH_SHORT).show();
                    if (currentRetry == 1) {
                        context.startActivity(new Intent(context, LockAppCheckPinActivity.class));

                        this.dismiss();
                    }
                }
            }
        }
    }

    /**
     * Sets up the content for dialogType and wires that type's buttons to onClick; a type matching
     * no case gets no content.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        switch (dialogType) {
            case DIALOG_RE_ACTIVE:
                setContentView(R.layout.dialog_re_active_tip);
                Button goOnButton = (Button) findViewById(R.id.btn_go_on);
                Button reCancelButton = (Button) findViewById(R.id.btn_cancel);
                goOnButton.setOnClickListener(this);
                reCancelButton.setOnClickListener(this);
                break;
            case DIALOG_SET_SAFE_QUES:
                setContentView(R.layout.dialog_set_safe_question);
                Button btnSetSafeQues = (Button) findViewById(R.id.btn_set_safe_ques);
                safeCheckBox = (CheckBox) findViewById(R.id.is_set_safe);
                // Seeds safeEnabled from the layout's initial checkbox state, because the listener
                // fires only on later changes.
                if (safeCheckBox.isChecked()) {
                    safeEnabled = true;
                }
                safeCheckBox.setOnCheckedChangeListener(new SafeCheckListener(this));
                btnSetSafeQues.setOnClickListener(this);
                break;
            case DIALOG_HAND_PWD:
                setContentView(R.layout.dialog_hand_pwd_safe_ques);
                Button btnHandPwdOk = (Button) findViewById(R.id.btnOk_hand_pwd);
                safeCheckBox = (CheckBox) findViewById(R.id.cb_set);
                if (safeCheckBox.isChecked()) {
                    safeEnabled = true;
                }
                safeCheckBox.setOnCheckedChangeListener(new HandPwdCheckListener(this));
                btnHandPwdOk.setOnClickListener(this);
                break;
            case DIALOG_MODIFY_QUES:
                setContentView(R.layout.dialog_modify_safeques);
                questionNameView = (TextView) findViewById(R.id.check_safe_ques_name);
                answerEdit = (EditText) findViewById(R.id.check_safe_ques_answer);
                // The OtpSafe row loaded here stays in safeInfo, and the mbtnOk branch later
                // compares the answer against it.
                safeInfoDao = OtpSafeDaoFactory.create(context);
                safeInfo = safeInfoDao.findOne("1=1");
                if (ValueUtil.isNotNull(safeInfo)) {
                    // the question holds a key, which is translated for display; with no row the text
                    // is empty.
                    questionNameView.setText(OtpHelper.translateQuestion(context, safeInfo.getQuestion()));
                } else {
                    questionNameView.setText("");
                }
                // Mode "0" makes a correct answer open SafeQuestionActivity with flag "0";
                // DIALOG_HANDLE_MODIFY_QUES below uses "1".
                questionMode = "0";
                Button modifyButton = (Button) findViewById(R.id.mbtnOk);
                modifyButton.setOnClickListener(this);
                break;
            case DIALOG_HANDLE_MODIFY_QUES:
                setContentView(R.layout.dialog_modify_safeques);
                questionNameView = (TextView) findViewById(R.id.check_safe_ques_name);
                answerEdit = (EditText) findViewById(R.id.check_safe_ques_answer);
                safeInfoDao = OtpSafeDaoFactory.create(context);
                safeInfo = safeInfoDao.findOne("1=1");

                if (ValueUtil.isNotNull(safeInfo)) {
                    questionNameView.setText(OtpHelper.translateQuestion(context, safeInfo.getQuestion()));
                } else {
                    questionNameView.setText("");
                }
                questionMode = "1";
                Button handleModifyButton = (Button) findViewById(R.id.mbtnOk);
                handleModifyButton.setOnClickListener(this);
                break;
            case DIALOG_CANCEL:
                setContentView(R.layout.dialog_cancel_pin);
                pinEdit = (EditText) findViewById(R.id.check_old_pin);
                // Each PIN type attaches a PinLengthWatcher and a ByteLengthFilter with limit 32
                // and the length tip; onClick still checks the 4-to-32 range itself.
                pinEdit.addTextChangedListener(new PinLengthWatcher(pinEdit, context));
                ByteLengthFilter.setFilter(context, pinEdit, 32, context.getResources().getString(R.string.act_pin_length_tip));
                Button cBtnOk = (Button) findViewById(R.id.cbtnOk);
                cBtnOk.setOnClickListener(this);
                break;
            case DIALOG_WAITING:
                TextView msgView = (TextView) findViewById(R.id.msg);
                msgView.setText(message);
                break;
            case DIALOG_MODIFY_TKN_NAME:
                setContentView(R.layout.dialog_modify_tknname);
                oldTokenNameView = (TextView) findViewById(R.id.old_token_name);
                newTokenNameEdit = (EditText) findViewById(R.id.new_token_name);
                oldTokenNameView.setText(tokenName);
                newTokenNameEdit.setText(tokenName);
                // Both views start with the current name and the cursor goes after its last
                // character, so for "Work" the selection is index 4.
                newTokenNameEdit.setSelection(tokenName.length());
                Button saveTokenBtn = (Button) findViewById(R.id.btn_save);
                Button cancelBtn = (Button) findViewById(R.id.btn_cancel);
                saveTokenBtn.setOnClickListener(this);
                cancelBtn.setOnClickListener(this);
                break;
            case DIALOG_MODIFY_PIN_CHECK:
                setContentView(R.layout.dialog_check_pin);
                pinEdit = (EditText) findViewById(R.id.check_old_pin);
                pinEdit.addTextChangedListener(new PinLengthWatcher(pinEdit, context));
                ByteLengthFilter.setFilter(context, pinEdit, 32, context.getResources().getString(R.string.act_pin_length_tip));
                Button btnCheckPin = (Button) findViewById(R.id.btn_check_pin);
                btnCheckPin.setOnClickListener(this);
                break;
            case DIALOG_SET_QUES_CHECK:
                setContentView(R.layout.dialog_set_ques_check_pin);
                pinEdit = (EditText) findViewById(R.id.check_old_pin);
                pinEdit.addTextChangedListener(new PinLengthWatcher(pinEdit, context));
                ByteLengthFilter.setFilter(context, pinEdit, 32, context.getResources().getString(R.string.act_pin_length_tip));
                Button btnSaveQuesPin = (Button) findViewById(R.id.btn_set_quest_check_pin);
                btnSaveQuesPin.setOnClickListener(this);
                break;
            default:
                break;
        }
    }
}
