/*
 * Shows the OTP that OtpHelper.genOtpValue produces for one stored token, chosen by the tokenNum
 * extra, along with a countdown to the end of the token's period. initViews binds the views,
 * loadToken looks up the token and displays the first OTP, and then the remaining seconds are
 * computed and a CommonOTPCountdownTask is started on its own thread. That task, CommonOTPHandler
 * and CommonOTPLongClickListener can reach the private period, countdown and OTP state through the
 * static accessors.
 */
package com.dorvenor.otp.activity.token;

import android.content.Context;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvenor.otp.activity.R;
import com.dorvenor.otp.activity.main.App;
import com.dorvenor.otp.activity.main.BaseActivity;

import unnamed.CommonOTPCountdownTask;
import unnamed.CommonOTPHandler;
import unnamed.CommonOTPLongClickListener;
import unnamed.OtpHelper;
import unnamed.TokenDao;
import unnamed.TokenDaoFactory;
import unnamed.TokenItem;
import unnamed.ValueUtil;

public class CommonOTPActivity extends BaseActivity{
	TextView titleText;
	
	private RelativeLayout contentLayout;
	private CommonOTPCountdownTask tickRunnable;
	private TasksCompletedView countdownView;
	private TokenDao tokenManager = TokenDaoFactory.create(this);
	private String currentOtp = "";//original security code
	
	public TokenItem tokenInfo = null;
	
	public final Handler tickHandler = new CommonOTPHandler(this);
	
	public TextView otpText ;
	
	private int period = 60;
    private int remainingSeconds;
	
	private void loadToken(String inputTokenNumber){
		// The quoting works as in the challenge screen, so a quote inside the number is doubled
		// rather than ending the condition.
		String tokenNumCond = "token="+DatabaseUtils.sqlEscapeString(String.valueOf(inputTokenNumber));
		tokenInfo = tokenManager.findOne(tokenNumCond);
		
		// On a missing token the title and OTP views keep their layout text.
		if (!ValueUtil.isNotNull(tokenInfo)) {
			Toast.makeText(this, getResources().getString(R.string.act_get_token_info_error), Toast.LENGTH_SHORT).show();
			return;
		}
		titleText.setText(tokenInfo.getName());
		
		currentOtp = computeOtp();
		otpText.setText(currentOtp);
		otpText.setTextSize(45f);
	}
	
	private void initViews() {
		
		setContentView(R.layout.common_login_otp_view); 
		
		contentLayout = (RelativeLayout) findViewById(R.id.comm_otp_content_rl);
		countdownView = (TasksCompletedView) findViewById(R.id.common_otp_countdown_view);
		titleText = (TextView) findViewById(R.id.common_first_title_tv);
		// otpText must be bound before loadToken runs, because loadToken writes the OTP into it.
		otpText = (TextView) findViewById(R.id.common_tkn);
		
		Bundle extras = getIntent().getExtras();
		loadToken(extras.getString("tokenNum"));
		// Without a token no countdown thread starts and no long-click listener is set.
		if (!ValueUtil.isNotNull(tokenInfo)) {
			return;
		}
		
		// The token's interval replaces the default 60 as the countdown period in seconds.
		this.period = tokenInfo.getInterval();
		  
        // Seconds left in the current period: the adjusted time counted from the token's begin time,
        // modulo the period.
        long now = System.currentTimeMillis() / 1000 + OtpHelper.getServerTimeOffset(this);
        // Example: period 30 and 95 seconds since begin time gives 95 % 30 = 5, so 25 seconds
        // remain. A zero interval makes the modulo throw.
        remainingSeconds = this.period - (int) ((now - tokenInfo.getBegintime()) % this.period);
		
        tickRunnable = new CommonOTPCountdownTask(this);
        new Thread(tickRunnable).start();
		
		contentLayout.setOnLongClickListener(new CommonOTPLongClickListener(this));
	}
	
	/**
	 * Any exception, including one from updateAuthnum after a successful generation or a null
	 * tokenInfo, yields "".
	 */
	private String computeOtp() {
		try {
			String otp = OtpHelper.genOtpValue(this, tokenInfo);
			// Only type 0 tokens record the count, and only after a successful generation. The new
			// count is passed as text; for example, authnum 4 is stored as "5".
			if (tokenInfo.getType() == 0) {
			//update auth times
			tokenManager.updateAuthnum(tokenInfo.getSn(), tokenInfo.getAuthnum()+1+"");
			}
			return otp;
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
    protected void onDestroy() {
        // Signals the countdown task with state 1 before the base class teardown. There is no task
        // when the token was not found.
        if (tickRunnable != null) {
            tickRunnable.setState(1);
        }
        super.onDestroy();
    }
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	public static TasksCompletedView getCountdownView(
			CommonOTPActivity activity) {
		return activity.countdownView;
	}
	
	/**
	 * Returns the new remaining value.
	 */
	public static int decrementRemainingSeconds(CommonOTPActivity activity,
			int seconds) {
		return activity.remainingSeconds -= seconds;
	}
	
	/**
	 * Each call generates again, and for type 0 tokens it also raises the stored count.
	 */
	public static String getComputedOtp(CommonOTPActivity activity) {		
		return activity.computeOtp();
	}
	
	public static String getCurrentOtp(CommonOTPActivity activity) {
		return activity.currentOtp ;
	}
	
	public static int setRemainingSeconds(CommonOTPActivity activity, int seconds) {
		return activity.remainingSeconds = seconds;
	}

	public static int getRemainingSeconds(CommonOTPActivity activity) {
		return activity.remainingSeconds;
	}
	
	public static int getPeriod(CommonOTPActivity activity) {
		return activity.period;
	}

	public static CommonOTPCountdownTask setTickRunnable(
			CommonOTPActivity activity, CommonOTPCountdownTask task) {
		return activity.tickRunnable = task;
	}

	public static CommonOTPCountdownTask getTickRunnable(
			CommonOTPActivity activity) {
		return activity.tickRunnable;
	}

	public static String setCurrentOtp(CommonOTPActivity activity,
			String otp) {
		return activity.currentOtp = otp;
	}
}
