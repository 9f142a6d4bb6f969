/*
 * Menu screen for one token that offers three modes: challenge code, time-based code and
 * transaction signature. Each click handler starts its activity with the same tokenNum and
 * tokenName bundle, and the back key closes the screen.
 */
package com.dorvenor.otp.activity.token;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.dorvenor.otp.activity.R;
import com.dorvenor.otp.activity.main.App;
import com.dorvenor.otp.activity.main.BaseActivity;

public class CrOtpSelectActivity extends BaseActivity{
	TextView titleText;
	
	private String tokenNum;
	Bundle myExtras = null;
	
	
	private void initViews() {
		
		setContentView(R.layout.cr_otp_login_page);
		
		titleText = (TextView) findViewById(R.id.common_first_title_tv);
		
		Bundle extras = getIntent().getExtras();
		tokenNum = extras.getString("tokenNum");
		String tokenName = extras.getString("tokenName");
		titleText.setText(tokenName);
		// Built once here and reused by all three handlers, so each target receives identical
		// extras.
		myExtras = new Bundle();
		myExtras.putString("tokenNum", tokenNum);
		myExtras.putString("tokenName", tokenName);
	}
	

	
	@Override
	public void back(View v) {
		finish();
	}
	
	public void challengeCodeRl(View v) {
		Intent intent = new Intent(getApplicationContext(), SetChallengeCodeActivity.class);
		intent.putExtras(myExtras);
		startActivity(intent);
	}
	public void timeCodeRl(View v) {
		Intent intent = new Intent(getApplicationContext(), CommonOTPActivity.class);
		intent.putExtras(myExtras);
		startActivity(intent);
	}
	public void transSignCodeRl(View v) {
		Intent intent = new Intent(getApplicationContext(), SetTransDataActivity.class);
		intent.putExtras(myExtras);
		startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().registerActivity(this);
		initViews();
    }
	
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
            // Returns true for every key, so keys other than back are consumed without default
            // handling.
            if( (keyCode == KeyEvent.KEYCODE_BACK) ){   
            	finish();
            }  
            return true;
    } 
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
}
