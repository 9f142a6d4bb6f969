/*
 * Reads a challenge code for the token named by the tokenNum extra, checks that it is present and
 * 4 to 8 characters long, and then opens ChallengeTknLoginActivity with tokenNum and
 * challengeCode. It finishes itself after launching, so going back skips this screen. A
 * ChallengeCodeInputTask runs once, 498 ms after the views are set up, on a Timer thread.
 */
package com.dorvenor.otp.activity.token;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvenor.otp.activity.R;
import com.dorvenor.otp.activity.main.App;
import com.dorvenor.otp.activity.main.BaseActivity;

import java.util.Timer;

import unnamed.AlertHelper;
import unnamed.ChallengeCodeInputTask;
import unnamed.TokenItem;
import unnamed.ValueUtil;

public class SetChallengeCodeActivity extends BaseActivity{
	TextView titleText;
	private EditText challengeCodeInput;
    private String challengeCode;
    private String tokenNum;
	
	TokenItem tokenInfo = null;
	
	private void initViews() {
		
		setContentView(R.layout.set_challenge_code);
		
		titleText = (TextView) findViewById(R.id.common_first_title_tv);
		challengeCodeInput = (EditText) findViewById(R.id.challenge_code);
		
		Bundle extras = getIntent().getExtras();
		tokenNum = extras.getString("tokenNum");
		String tokenName = extras.getString("tokenName");
		titleText.setText(tokenName);
		challengeCodeInput.setFocusable(true);
		challengeCodeInput.requestFocus();
		
        Timer timer = new Timer();
        // A one-shot timer: the task runs once after 498 ms and is not repeated.
        timer.schedule(new ChallengeCodeInputTask(this), 498);
	}
	

	
	@Override
	public void back(View v) {
		finish();
	}
	
	public void genCrOtp(View v) {
		challengeCode=challengeCodeInput.getText().toString();
		// The blank check comes first, so empty or whitespace input gets its own message instead
		// of the length message.
		if(!ValueUtil.isNotBlank(challengeCode)){
			AlertHelper.showAlertDialog(this, getResources().getString(R.string.act_challenge_code_is_not_null));
			return;
		}else if((challengeCode.length()<4)
			||(challengeCode.length()>8)){
			AlertHelper.showAlertDialog(this, getResources().getString(R.string.act_challenge_code_length_tip));
			return;
		}else{
        	// Only tokenNum and the code are forwarded; tokenName is dropped.
        	Bundle extras = new Bundle();
        	extras.putString("tokenNum", tokenNum);
        	extras.putString("challengeCode", challengeCode);
        	Intent intent = new Intent(SetChallengeCodeActivity.this, ChallengeTknLoginActivity.class);
        	intent.putExtras(extras);
        	startActivity(intent);
        	// finish runs after startActivity, so the back key from the OTP screen does not return
        	// to this input.
        	finish();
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
	
	public static EditText getChallengeCodeInput(SetChallengeCodeActivity activity) {
		return activity.challengeCodeInput;
	}
	

}
