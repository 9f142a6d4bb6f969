/*
 * Shows and saves the password-lock settings: how many seconds the lock lasts and how many wrong
 * tries are allowed. onCreate must assign prefs before initView, because initView reads from it
 * whether the lock is on. When the lock is on, initView fills the inputs from the config returned
 * by OtpHelper.getPwdErrorState; when it is off, only a text layout shows. The toggle then gets an
 * UnlockToggleListener, which reaches this activity's private views and dao through the static
 * getters below. unlockSetting checks both inputs in a fixed order, writes them to the stored
 * config through the dao, and closes the screen.
 */
package com.dorvenor.otp.activity.setting;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.dorvenor.otp.activity.R;
import com.dorvenor.otp.activity.main.App;
import com.dorvenor.otp.activity.main.BaseActivity;

import unnamed.DialogType;
import unnamed.OtpConfig;
import unnamed.OtpConfigDao;
import unnamed.OtpConfigDaoFactory;
import unnamed.OtpHelper;
import unnamed.AlertHelper;
import unnamed.SafeDialog;
import unnamed.SessionTimeoutManager;
import unnamed.UnlockToggleListener;
import unnamed.ValueUtil;

public class SetUnLockActivity extends BaseActivity {
	
	private LinearLayout unlockSetLayout;
	
	
	private EditText lockSecondsInput;
	
	private EditText maxTimesInput;
	
	private Button lockButton;
	
	private LinearLayout unlockTextLayout;
	
	
	/**
	 * Assumes prefs is already set. When the lock is enabled it shows the input block and the save
	 * button and hides the text layout; otherwise it does the reverse.
	 */
	private void initView() {
		setContentView(R.layout.set_unlock);
		boolean isLock = prefs.isTimeoutEnabled();
		lockToggle = (ToggleButton) findViewById(R.id.toggle_custom_set);
		unlockSetLayout = (LinearLayout) findViewById(R.id.unlock_set_gone);
		unlockTextLayout = (LinearLayout) findViewById(R.id.unlock_set_text);
		lockSecondsInput = (EditText) findViewById(R.id.set_lock_otp);
		maxTimesInput = (EditText) findViewById(R.id.set_max_time);
		lockButton = (Button) findViewById(R.id.set_lock_btn);
		lockToggle.setChecked(isLock);
		if (isLock) {
			unlockSetLayout.setVisibility(View.VISIBLE);
			lockButton.setVisibility(View.VISIBLE);
			unlockTextLayout.setVisibility(View.GONE);
			// Both boxes are prefilled from the stored config, so the user edits the current
			// values rather than typing them from scratch.
			OtpConfig errorState = OtpHelper.getPwdErrorState(SetUnLockActivity.this);
			lockSecondsInput.setText((errorState.getPasswordLockLife()) + "");
			maxTimesInput.setText(errorState.getPasswordRetry() + "");
			// Puts the cursor after the last character of the max-times text so typing appends to
			// it.
			maxTimesInput.setSelection(maxTimesInput.getText().toString().length());
		} else {
			unlockSetLayout.setVisibility(View.GONE);
			unlockTextLayout.setVisibility(View.VISIBLE);
			lockButton.setVisibility(View.GONE);
		}
	}
	private ToggleButton lockToggle;
	private SessionTimeoutManager prefs;
	/**
	 * The dao is created in a field initializer, at construction, before onCreate runs.
	 */
	private OtpConfigDao dao = OtpConfigDaoFactory.create(this);
	
	/**
	 * These static getters let listener classes outside this activity reach its private views and
	 * dao.
	 */
	public static LinearLayout getUnlockSetLayout(SetUnLockActivity activity) {
		return activity.unlockSetLayout;
	}
	
	public static Button getLockButton(SetUnLockActivity activity) {
		return activity.lockButton;
	}
	
	public static LinearLayout getUnlockTextLayout(SetUnLockActivity activity) {
		return activity.unlockTextLayout;
	}
	
	public static EditText getLockSecondsInput(SetUnLockActivity activity) {
		return activity.lockSecondsInput;
	}
	
	public static EditText getMaxTimesInput(SetUnLockActivity activity) {
		return activity.maxTimesInput;
	}
	
	public static OtpConfigDao getDao(SetUnLockActivity activity) {
		return activity.dao;
	}
	
	@Override
	public void back(final View v) {
		this.finish();
	}
	/**
	 * Opens a SafeDialog of type DIALOG_SET_SAFE_QUES.
	 */
	public void okRl(View v) {
		new SafeDialog(this,DialogType.DIALOG_SET_SAFE_QUES).show();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = SessionTimeoutManager.getInstance(this);
		App.getInstance().registerActivity(this);
		initView();
		// The listener is attached after initView has called setChecked, so setting the initial
		// state does not fire it.
		lockToggle.setOnCheckedChangeListener(new UnlockToggleListener(SetUnLockActivity.this));
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Checks run in this order: max times is blank, then max times is below 1, then seconds is
	 * blank, then seconds is outside 1 to 86400 (24*60*60). The first failing check shows its
	 * dialog and stops. For example, "5" and "90" save, and "5" with "90000" gets the
	 * seconds-range dialog.
	 */
	public void unlockSetting(View v) {
		// The two inputs are looked up again from the current layout before their text is read.
		lockSecondsInput = (EditText) findViewById(R.id.set_lock_otp);
		maxTimesInput = (EditText) findViewById(R.id.set_max_time);
		String secondStr = lockSecondsInput.getText().toString();
		String maxTimesStr  = maxTimesInput.getText().toString();
		if (!ValueUtil.isNotBlank(maxTimesStr)) {
			AlertHelper.showAlertDialog(this, getResources().getString(R.string.set_fail_time_is_not_null));
		}else if (ValueUtil.parseIntOrZero(maxTimesStr) < 1) {
			AlertHelper.showAlertDialog(this, getResources().getString(R.string.act_setunlock_maxtimes_tip));
		}else if (!ValueUtil.isNotBlank(secondStr)) {
			AlertHelper.showAlertDialog(this, getResources().getString(R.string.set_lock_seconds_is_not_null));
		} else {
			// A number too long for an int reads as 0 and gets the range dialog.
			int seconds = ValueUtil.parseIntOrZero(secondStr);
			if (seconds < 1 || seconds > 24*60*60) {
				AlertHelper.showAlertDialog(this, getResources().getString(R.string.act_setunlock_lockseconds_tip));
			} else {
				OtpConfig recordPasswordErrorTimes = OtpHelper.getPwdErrorState(SetUnLockActivity.this);
				// If no config comes back, nothing is written, but the success toast and finish
				// below still run.
				if (ValueUtil.isNotNull(recordPasswordErrorTimes)) {
					// Marks the lock as custom and sets the current retry count equal to the new
					// maximum as well as the maximum itself.
					recordPasswordErrorTimes.setLockCustom(1);
					recordPasswordErrorTimes.setPasswordCurrentRetry(ValueUtil.parseIntOrZero(maxTimesStr));
					recordPasswordErrorTimes.setPasswordLockLife(ValueUtil.parseIntOrZero(secondStr));
					recordPasswordErrorTimes.setPasswordRetry(ValueUtil.parseIntOrZero(maxTimesStr));
					dao.updateLockSettings(recordPasswordErrorTimes);
				}
				Toast.makeText(SetUnLockActivity.this, getResources().getString(R.string.set_lock_success), Toast.LENGTH_SHORT).show();
				SetUnLockActivity.this.finish();
			}
		}
	}
}
