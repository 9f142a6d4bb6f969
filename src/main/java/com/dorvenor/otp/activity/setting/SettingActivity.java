/*
 * Settings hub screen. On each resume it reads the lock type from SessionTimeoutManager and labels
 * the security row with it. safeRl uses the same lock type to open the matching security screen,
 * and timeSetRl opens the time settings. prefs is assigned only in onResume, and safeRl depends on
 * that, since a row can only be tapped after the screen has resumed.
 */
package com.dorvenor.otp.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.dorvenor.otp.activity.R;
import com.dorvenor.otp.activity.main.App;
import com.dorvenor.otp.activity.main.BaseActivity;

import unnamed.SessionTimeoutManager;

// 应用的设置界面
public class SettingActivity extends BaseActivity {
	private void initView() {
		setContentView(R.layout.setting_page);
	}

	private SessionTimeoutManager prefs;
	private TextView safeStatusView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().registerActivity(this);
		initView();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key presses go to the base class's handleKeyDown.
		return super.handleKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// prefs is fetched here rather than in onCreate, and safeRl reads the value stored here.
		prefs = SessionTimeoutManager.getInstance(this);
		safeStatusView = (TextView) findViewById(R.id.safe_tv);
		// A lock type of 1 means PIN, 2 means hand (gesture) password, and anything else means not
		// enabled. It is re-read on every resume, so the label updates after returning from a
		// sub-screen.
		if (prefs.getLockType() == 1) {
			safeStatusView.setText(getResources().getString(R.string.set_PIN));
		} else if (prefs.getLockType() == 2) {
			safeStatusView.setText(getResources().getString(R.string.set_hand));
		} else {
			safeStatusView.setText(getResources().getString(R.string.set_not_open));
		}
	}

	/**
	 * Lock type 2 opens SetOpenHandPwdActivity, 1 opens SafePinCodeActivity, and any other value
	 * opens SafeOpenHandPwdActivity.
	 */
	public void safeRl(View v) {
		if (prefs.getLockType() == 2) {
			startActivity(new Intent(getApplicationContext(), SetOpenHandPwdActivity.class));
		} else if (prefs.getLockType() == 1) {
			startActivity(new Intent(getApplicationContext(), SafePinCodeActivity.class));
		} else {
			startActivity(new Intent(getApplicationContext(), SafeOpenHandPwdActivity.class));
		}
	}

	public void timeSetRl(View v) {
		startActivity(new Intent(getApplicationContext(), TimeSetActivity.class));
	}
}
