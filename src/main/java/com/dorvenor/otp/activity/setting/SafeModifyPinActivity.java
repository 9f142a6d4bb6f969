/*
 * Replaces the existing PIN with a new one. The old PIN arrives as the "oldpin" intent extra,
 * which initViews reads. modifyPin validates the new PIN and its confirmation, then works inside
 * one database transaction: it re-encrypts the tokens from the old PIN to the new one, stores the
 * new encrypted checksum key, refreshes App.pinHash and shows the set-question dialog. The
 * transaction is marked successful only after all of these steps. An exception in any of them ends
 * it unmarked and shows the error toast instead.
 */
package com.dorvenor.otp.activity.setting;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dorvenor.otp.activity.R;
import com.dorvenor.otp.activity.main.App;
import com.dorvenor.otp.activity.main.BaseActivity;

import unnamed.AlertHelper;
import unnamed.ByteLengthFilter;
import unnamed.DialogType;
import unnamed.OtpDatabaseHelper;
import unnamed.OtpHelper;
import unnamed.OtpSafeDao;
import unnamed.OtpSafeDaoFactory;
import unnamed.PinLengthWatcher;
import unnamed.SafeDialog;
import unnamed.OtpSafe;
import unnamed.ValueUtil;

public class SafeModifyPinActivity extends BaseActivity {
    private EditText newPinEditText, confirmNewPinEditText;
    private OtpSafeDao dataManager = OtpSafeDaoFactory.create(this);
    /**
     * Holds the PIN being replaced. initViews overwrites this empty default from the "oldpin"
     * extra, and the starting intent must carry extras because getExtras() is dereferenced
     * directly.
     */
    private String oldPin = "";

    private void initViews() {
        setContentView(R.layout.safe_modify_pincode_page);
        newPinEditText = (EditText) findViewById(R.id.new_pin);
        confirmNewPinEditText = (EditText) findViewById(R.id.conf_new_pin);
        oldPin = this.getIntent().getExtras().getString("oldpin");
        newPinEditText.addTextChangedListener(new PinLengthWatcher(newPinEditText, this));
        confirmNewPinEditText.addTextChangedListener(new PinLengthWatcher(
                confirmNewPinEditText, this));
        ByteLengthFilter.setFilter(this, newPinEditText, 32,
                getResources().getString(R.string.act_pin_length_tip));
        ByteLengthFilter.setFilter(this, confirmNewPinEditText, 32,
                getResources().getString(R.string.act_pin_length_tip));
    }

    @Override
    public void back(View v) {
        finish();
    }

    public void modifyPin(View v) {
        String newPin = newPinEditText.getText().toString();
        String confirmNewPin = confirmNewPinEditText.getText().toString();

        // Checks run in order: the new PIN is present, the new PIN is 4 to 32 characters, the
        // confirmation is present. The confirmation's length is not checked on its own, because it
        // must later equal the new PIN exactly; "12345" against "1234" fails that comparison.
        if (!ValueUtil.isNotEmptyString(newPin)) {
            AlertHelper.showAlertDialog(SafeModifyPinActivity.this,
                    getResources().getString(R.string.act_input_new_pin_tip));
            return;
        } else if ((newPin.length() < 4) || (newPin.length() > 32)) {
            AlertHelper.showAlertDialog(
                    SafeModifyPinActivity.this,
                    getResources()
                            .getString(R.string.act_input_new_pin_len_err));
            return;
        } else if (!ValueUtil.isNotEmptyString(confirmNewPin)) {
            AlertHelper.showAlertDialog(SafeModifyPinActivity.this, getResources()
                    .getString(R.string.act_input_conf_new_pin_tip));
            return;
        }
        // The mismatch check comes after this lookup. A missing safe record therefore reports the
        // modify error even when the two entries differ.
        OtpSafe safeInfo = dataManager.findOne("1=1");
        if (ValueUtil.isNotNull(safeInfo)) {
            if (!ValueUtil.equalsExact(newPin, confirmNewPin)) {
                AlertHelper.showAlertDialog(
                        SafeModifyPinActivity.this,
                        getResources().getString(
                                R.string.act_two_pin_not_consistent));
                return;
            } else {
                // If an exception skips setTransactionSuccessful, endTransaction in finally rolls
                // back the work done on this database since beginTransaction.
                SQLiteDatabase database = OtpDatabaseHelper.getInstance(this)
                        .getReadableDatabase();
                try {
                    database.beginTransaction();
                    // The tokens are moved from the old PIN to the new one first. This way the
                    // stored checksum key and the token encryption change together inside the transaction.
                    OtpHelper.reencryptTokens(oldPin, newPin, this);
                    safeInfo.setChecksumKey(OtpHelper.encryptWithDevice(newPin, this));
                    dataManager.updateAll(safeInfo);
                    // SafePinCodeActivity passes pinHash to getSavedHandKey when it re-encrypts
                    // tokens. It is refreshed here so it follows the new PIN rather than oldPin.
                    App.getInstance().pinHash = OtpHelper.encryptWithNewKey(this, newPin);
                    Toast.makeText(SafeModifyPinActivity.this,
                            getResources().getString(R.string.act_modify_pin_success), Toast.LENGTH_SHORT)
                            .show();
                    // This dialog gets the extra argument "1", which the set-question dialog in
                    // SafePinCodeActivity does not pass. It cannot be dismissed by the back key or
                    // by an outside touch.
                    SafeDialog dialog = new SafeDialog(this, DialogType.DIALOG_SET_SAFE_QUES, "1");
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                    // This is marked last, so a failure while showing the toast or dialog also
                    // leaves the transaction unmarked.
                    database.setTransactionSuccessful();
                } catch (Exception e) {
                    Toast.makeText(SafeModifyPinActivity.this,
                            getResources().getString(R.string.act_modify_pin_error), Toast.LENGTH_SHORT)
                            .show();
                } finally {
                    database.endTransaction();
                }
            }
        } else {
            Toast.makeText(SafeModifyPinActivity.this,
                    getResources().getString(R.string.act_modify_pin_error), Toast.LENGTH_SHORT)
                    .show();
        }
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
