/*
 * Shows the device fingerprint split into digit groups and copies the shown text to the clipboard
 * on request. A long press on the content area is handed to UdidLongClickListener, which receives
 * this activity.
 */
package com.dorvenor.otp.activity.about;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvenor.otp.activity.R;
import com.dorvenor.otp.activity.main.App;
import com.dorvenor.otp.activity.main.BaseActivity;

import unnamed.OtpHelper;
import unnamed.UdidLongClickListener;

public class AboutAppActivity extends BaseActivity {

	private TextView udidText;
	private RelativeLayout contentLayout;
	
	private void initViews() {
		setContentView(R.layout.about_app);
		contentLayout = (RelativeLayout) findViewById(R.id.aboutapp_content_rl);
        udidText = (TextView) findViewById(R.id.phone_udid);
        String udid = OtpHelper.getDeviceFingerprint(this);
        // Group the digits in blocks of five for readability
        udid = udid.replaceAll("\\d{5}(?!$)", "$0 ");
        this.udidText.setText(udid);
        contentLayout.setOnLongClickListener(new UdidLongClickListener(this));
	}
	
	/**
	 * Copies the shown text with its spaces, not the raw fingerprint, so initViews must have run
	 * for udidText to be set.
	 */
	public void copyUdid(){
		// Above API 11 the android.content clipboard is used, otherwise the older android.text
		// one; both take plain text.
		if (Build.VERSION.SDK_INT > 11) {
			ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			clip.setText(udidText.getText().toString());
		} else {
			android.text.ClipboardManager clip = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			clip.setText(udidText.getText().toString());
		}
		Toast.makeText(this, getResources().getString(R.string.otp_copy_udit_succ_tip), Toast.LENGTH_SHORT).show();
	}
	
	@Override
    public void back(View view) {
        finish();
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.handleKeyDown(keyCode, event);
    }
}
