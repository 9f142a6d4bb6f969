/*
 * Shows an OTP from OtpHelper.genOtpValue for one token, together with the token's serial number,
 * and drives a refresh countdown with a java.util.Timer. startCountdown sets the count to 15 and
 * runs HotpRefreshTask every second on the timer's thread. The timer, countdown, the tickEnable
 * and isEventPending flags, currentOtp and the views are private, and HotpRefreshTask, HotpHandler
 * and the click listeners reach them through the static accessors. tokenInfo is static, so all
 * instances share the last token that was loaded.
 */
package com.dorvenor.otp.activity.token;

import android.content.Context;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvenor.otp.activity.R;
import com.dorvenor.otp.activity.main.App;
import com.dorvenor.otp.activity.main.BaseActivity;

import java.util.Timer;
import java.util.TimerTask;

import unnamed.HotpClickListener;
import unnamed.HotpLongClickListener;
import unnamed.HotpHandler;
import unnamed.HotpRefreshTask;
import unnamed.OtpHelper;
import unnamed.TokenDao;
import unnamed.TokenDaoFactory;
import unnamed.TokenItem;
import unnamed.ValueUtil;

public class HotpGenActivity extends BaseActivity{
	private TextView titleText;
	private TextView tokenNumText;
	
	private RelativeLayout contentLayout;
	private TokenDao tokenManager = TokenDaoFactory.create(this);
	private String currentOtp = "";
	
	private Timer timer;
	/**
	 * Starts as an empty TokenItem, is replaced on every loadToken and becomes null if a lookup
	 * finds nothing.
	 */
	private static TokenItem tokenInfo = new TokenItem();
	private int countdown;
	/**
	 * Starts true; this class only reads and writes it through the accessors.
	 */
	private boolean tickEnable = true;
	/**
	 * Starts false; like tickEnable, it is only touched through the accessors.
	 */
	private boolean isEventPending=false;
	
	private Handler tickHandler = new HotpHandler(this);
	
	private TextView otpText ;
	
	private void loadToken(String tokenNum){
		String tokenNumCond = "token="+DatabaseUtils.sqlEscapeString(String.valueOf(tokenNum));
		tokenInfo = tokenManager.findOne(tokenNumCond);
		
		if (!ValueUtil.isNotNull(tokenInfo)) {
			// Unlike the other OTP screens, initViews goes on after this return, so the countdown
			// and listeners start even without a token.
			Toast.makeText(this, getResources().getString(R.string.act_get_token_info_error), Toast.LENGTH_SHORT).show();
			return;
		}
		
		currentOtp = computeOtp();
		otpText.setText(currentOtp);
		otpText.setTextSize(45f);
		// This second view shows the token's serial number, not the OTP.
		tokenNumText.setText(tokenInfo.getSn());
	}
	
	private void initViews() {
		
		setContentView(R.layout.hotp_tkn_view);
		
		contentLayout = (RelativeLayout) findViewById(R.id.hotp_content_rl);
		otpText = (TextView) findViewById(R.id.vpn_login_otp);
		tokenNumText = (TextView) findViewById(R.id.vpn_tkn_num);
		titleText = (TextView) findViewById(R.id.common_first_title_tv);
		Bundle extras = getIntent().getExtras();
		String tokenNum = extras.getString("tokenNum");
		String tokenName = extras.getString("tokenName");
		// The title comes from the tokenName extra, not from the stored token.
		titleText.setText(tokenName);
		loadToken(tokenNum);
		
		startCountdown();
		
		otpText.setOnClickListener(new HotpClickListener(this));
		contentLayout.setOnLongClickListener(new HotpLongClickListener(this));
	}
	
    public void startCountdown() {  
        // Every call resets the count to 15.
        countdown = 15;  
        // Each call creates a new Timer and replaces the stored reference.
        timer = new Timer();  
        
        TimerTask task = new HotpRefreshTask(this);
        // The first run comes after 1 ms and then every 1000 ms at a fixed rate, on the Timer's
        // background thread rather than the UI thread.
        timer.scheduleAtFixedRate(task,1, 1000);
    }
	
	private int decreaseCountdown() {
		// Post-decrement returns the old value, so a count of 15 returns 15 and leaves 14.
		return countdown--;
	}
	
	/**
	 * For type 0 tokens each successful call also stores authnum + 1 as the auth count. On an
	 * exception it returns "" and currentOtp keeps its previous value.
	 */
	private String computeOtp() {
			try {
				currentOtp = OtpHelper.genOtpValue(this, tokenInfo);
				// currentOtp is already set at this point, so if updateAuthnum throws, the new OTP
				// stays in currentOtp while the method returns "".
				if (tokenInfo.getType() == 0) {
				//update auth times
					tokenManager.updateAuthnum(tokenInfo.getSn(), tokenInfo.getAuthnum()+1+"");
				}
				return currentOtp;
			} catch (Exception e) {
			}
		return "";
	}
	
	public void copyOtpToClipboard(){
		if(android.os.Build.VERSION.SDK_INT > 11){
			android.content.ClipboardManager clip = (android.content.ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);  
			clip.setText(otpText.getText().toString());
		} else{
			android.text.ClipboardManager clip = (android.text.ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
			clip.setText(otpText.getText().toString());
		}
		Toast.makeText(this, getResources().getString(R.string.otp_copy_otp_succ_tip), Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void back(View v) {
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().registerActivity(this);
		initViews();
    }
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Every key is consumed, and only back closes the screen.
    	if(keyCode == KeyEvent.KEYCODE_BACK){  
			finish();  
			return true;
		}else{
			return true;
		}
    }
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	public static TextView getTokenNumText(HotpGenActivity activity) {
		return activity.tokenNumText;
	}
	
	public static Timer getTimer(HotpGenActivity activity) {
		return activity.timer;
	}

	public static boolean isTickEnable(HotpGenActivity activity) {
		return activity.tickEnable;
	}
	
	public static boolean setTickEnable(HotpGenActivity activity, boolean enable) {
		return activity.tickEnable = enable;
	}

	/**
	 * Returns the value from before the decrement.
	 */
	public static int decrementCountdown(HotpGenActivity activity) {
		return activity.decreaseCountdown();
	}
	
	public static Handler getTickHandler(HotpGenActivity activity) {
		return activity.tickHandler;
	}
	
	public static boolean isEventPending(HotpGenActivity activity) {
		return activity.isEventPending;
	}

	public static boolean setEventPending(HotpGenActivity activity, boolean pending) {
		return activity.isEventPending = pending;
	}
	
	public static String computeOtpFor(HotpGenActivity activity) {
		return activity.computeOtp();
	}
	
	public static String setCurrentOtp(HotpGenActivity activity, String otp) {
		return activity.currentOtp = otp;
	}
	
	public static String getCurrentOtp(HotpGenActivity activity) {
		return activity.currentOtp;
	}
	
	public static TextView setTokenNumText(HotpGenActivity activity, TextView view) {
		return activity.tokenNumText = view;
	}

	/**
	 * Reloads the token and regenerates the OTP, which for type 0 tokens raises the stored count
	 * again.
	 */
	public static void loadTokenFor(HotpGenActivity activity, String tokenNum) {
		activity.loadToken(tokenNum);
	}
	
	public static TextView getOtpText(HotpGenActivity activity) {
		return activity.otpText;
	}
}
