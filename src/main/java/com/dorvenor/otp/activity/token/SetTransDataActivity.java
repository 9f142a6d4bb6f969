/*
 * Reads transaction data for the token named by the tokenNum extra, checks that it is present and
 * 4 to 64 characters long, and then opens TransSignOtpGenActivity with tokenNum and the text. It
 * finishes itself after launching, and a TransDataInputTask runs once, 498 ms after the views are
 * set up, on a Timer thread.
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
import unnamed.TokenItem;
import unnamed.TransDataInputTask;
import unnamed.ValueUtil;

public class SetTransDataActivity extends BaseActivity{
	TextView titleText;
	private EditText transDataInput;
    private String transData;
	private String tokenNum;
	
	TokenItem tokenInfo = null;
	
	private void initViews() {
		
		setContentView(R.layout.set_trans_data);
		
		titleText = (TextView) findViewById(R.id.common_first_title_tv);
		transDataInput = (EditText) findViewById(R.id.trans_data);
		
		Bundle extras = getIntent().getExtras();
		tokenNum=extras.getString("tokenNum");
		String tokenName = extras.getString("tokenName");
		titleText.setText(tokenName);
		
		transDataInput.setFocusable(true);
		transDataInput.requestFocus();
		
        Timer timer = new Timer();
        // The task runs once after 498 ms on the Timer's thread.
        timer.schedule(new TransDataInputTask(this), 498);
	}
	

	
	@Override
	public void back(View v) {
		finish();
	}
	
	public void genTransOtp(View v) {
		transData=transDataInput.getText().toString();
		if(!ValueUtil.isNotBlank(transData)){
			AlertHelper.showAlertDialog(this, getResources().getString(R.string.act_trans_data_is_not_null));
			return;
		}else if((transData.length()<4)
			||(transData.length()>64)){
			AlertHelper.showAlertDialog(this, getResources().getString(R.string.act_trans_data_length));
			return;
		}else{
			Bundle extras = new Bundle();
			extras.putString("tokenNum", tokenNum);
			// The key is the lowercase "transdata", and tokenName is not forwarded.
			extras.putString("transdata", transData);
			Intent intent = new Intent(SetTransDataActivity.this, TransSignOtpGenActivity.class);
			intent.putExtras(extras);
			startActivity(intent);
        	// Finishing after the launch removes this input screen from the back stack.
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
	
	public static EditText getTransDataInput(SetTransDataActivity activity) {
		return activity.transDataInput;
	}
}
