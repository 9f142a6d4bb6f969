/*
 * Shows a challenge-response OTP for one stored token, chosen by the tokenNum and challengeCode
 * extras of the launching intent. initViews looks up the token and computes the OTP once. It then
 * works out how many seconds are left in the token's period and starts a ChallengeCountdownTask on
 * a new thread. The static accessors at the end give code outside the class, such as that task,
 * ChallengeHandler and ChallengeLongClickListener, access to the private countdown, period and OTP
 * state.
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

import com.zenlevex.otp.alg.mobilealg.FTOTPMobileAlg;
import com.dorvenor.otp.activity.R;
import com.dorvenor.otp.activity.main.App;
import com.dorvenor.otp.activity.main.BaseActivity;

import unnamed.ChallengeCountdownTask;
import unnamed.ChallengeHandler;
import unnamed.ChallengeLongClickListener;
import unnamed.SecretCodec;
import unnamed.SecretCodecFactory;
import unnamed.OtpConfig;
import unnamed.OtpConfigDao;
import unnamed.OtpConfigDaoFactory;
import unnamed.OtpHelper;
import unnamed.TokenDao;
import unnamed.TokenDaoFactory;
import unnamed.TokenItem;
import unnamed.ValueUtil;

public class ChallengeTknLoginActivity extends BaseActivity{
	TextView titleText;
	
	private RelativeLayout contentLayout;
	private TasksCompletedView countdownView;
	/**
	 * Both DAOs are created during construction, before onCreate runs, with the not yet created
	 * activity as their argument.
	 */
	private TokenDao tokenManager = TokenDaoFactory.create(this);
	private OtpConfigDao configDao = OtpConfigDaoFactory.create(this);
	/**
	 * Stays "" until initViews reads the extra, and computeOtp returns "" while it is blank.
	 */
	private String challengeCode = "";
	private String currentOtp = "";
	/**
	 * Static, so every instance of this activity shares one codec.
	 */
	private static SecretCodec secretCodec = SecretCodecFactory.create();
	
	public TokenItem tokenInfo = null;
	/**
	 * Default countdown period in seconds. It is replaced by the token's interval once the token
	 * loads.
	 */
	private int period=60;
    private ChallengeCountdownTask tickRunnable;
    private int remainingSeconds;
	
	public final Handler tickHandler = new ChallengeHandler(this);
	
	public TextView otpText ;
	
	private void initViews() {
		
		setContentView(R.layout.challenge_tkn_view);
		
		contentLayout = (RelativeLayout) findViewById(R.id.crotp_content_rl);
		titleText = (TextView) findViewById(R.id.common_first_title_tv);
		countdownView = (TasksCompletedView) findViewById(R.id.challenge_countdown_view);
		
		// The launching intent must carry extras; SetChallengeCodeActivity supplies tokenNum and
		// challengeCode.
		Bundle extras = getIntent().getExtras();
		challengeCode = extras.getString("challengeCode");
		// String.valueOf turns a missing extra into "null", and sqlEscapeString quotes the value
		// and doubles single quotes, so 12'3 becomes token='12''3'.
		String tokenNumCond = "token="+DatabaseUtils.sqlEscapeString(String.valueOf(extras.getString("tokenNum")));
		tokenInfo = tokenManager.findOne(tokenNumCond);
		
		// On this early return otpText is never bound, no countdown starts, no long-click listener
		// is set and tickRunnable stays null.
		if (!ValueUtil.isNotNull(tokenInfo)) {
			Toast.makeText(this, getResources().getString(R.string.act_get_token_info_error), Toast.LENGTH_SHORT).show();
			return;
		}
		titleText.setText(tokenInfo.getName());
		
		// computeOtp reads only fields, so it can run before otpText is bound.
		currentOtp = computeOtp();
		otpText = (TextView) findViewById(R.id.challenge_tkn);
		otpText.setText(currentOtp);
		otpText.setTextSize(45f);
		
		this.period = tokenInfo.getInterval();
		
        // Seconds left in the current period: the adjusted time counted from the token's begin time,
        // modulo the period.
        long now = System.currentTimeMillis() / 1000 + OtpHelper.getServerTimeOffset(this);
        // Example: period 60 and 125 seconds since begin time gives 125 % 60 = 5, so 55 seconds
        // remain. The token's interval must be positive, because a zero period makes the modulo
        // throw ArithmeticException.
        remainingSeconds = this.period - (int) ((now - tokenInfo.getBegintime()) % this.period);
        tickRunnable = new ChallengeCountdownTask(this);
        new Thread(tickRunnable).start();
		
		contentLayout.setOnLongClickListener(new ChallengeLongClickListener(this));
	}
	
	/**
	 * Returns "" when the token is missing or the challenge code is blank; otherwise it feeds the
	 * key, the drifted time, the token's crsuite and the challenge code to genCROTP.
	 */
	private String computeOtp() {
		long gmtDrift = 0;
		// The "1=1" condition applies no filter, so the drift comes from whichever config row the
		// query returns; with no row the drift stays 0.
		OtpConfig otpConfig = configDao.query("1=1");
		if(ValueUtil.isNotNull(otpConfig)){
			gmtDrift = otpConfig.getGmtDrift();
		}
		
		String otp = "";
		if (ValueUtil.isNotNull(tokenInfo)) {
			if (ValueUtil.isNotBlank(challengeCode)) {
				String otpKey = tokenInfo.getPubkey();
				// With a blank pubkey there is no derivation, and the pubkey itself is passed to
				// the algorithm as the key.
				if(ValueUtil.isNotBlank(otpKey)){
					// The derived key depends on the stored key joined with the token's serial
					// number, on the device fingerprint and on the pubkey. A change in any
					// of them changes the OTP.
					String storedKey = OtpHelper.getStoredKey(this);
					// The serial number is appended with no separator, so a stored key "K" and
					// serial "S1" give "KS1".
					storedKey = storedKey+tokenInfo.getSn();
					String fingerprint = OtpHelper.getDeviceFingerprint(this);
					otpKey = secretCodec.decrypt(storedKey, fingerprint, otpKey);
				}
				FTOTPMobileAlg alg = new FTOTPMobileAlg();
				// This offset comes from the stored config, while initViews uses
				// OtpHelper.getServerTimeOffset for the countdown. The sum is cast to int seconds.
				int time = (int)(System.currentTimeMillis()/1000+gmtDrift);
				// getBytes with no argument encodes the key in the platform default charset.
				otp = alg.genCROTP(otpKey.getBytes(), time, tokenInfo.getCrsuite(), challengeCode); 	
			}
		}
		return otp;
	}
	
	/**
	 * Copies whatever otpText shows, which can differ from currentOtp if another class changed the
	 * view. API level 12 and above use android.content.ClipboardManager, older levels the
	 * android.text one.
	 */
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
		// Registration with App happens before the views are built.
		App.getInstance().registerActivity(this);
		initViews();
    }
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
        // State 1 is passed to the countdown task after the base class teardown. There is no task
        // when the token was not found.
        if (tickRunnable != null) {
            tickRunnable.setState(1);
        }
    }
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	public static TasksCompletedView getCountdownView(
			ChallengeTknLoginActivity activity) {
		return activity.countdownView;
	}
	
	/**
	 * Recomputes the OTP without storing it; callers use setCurrentOtp to keep it.
	 */
	public static String getComputedOtp(ChallengeTknLoginActivity activity) {
		
		return activity.computeOtp();
	}
	
	public static String getCurrentOtp(ChallengeTknLoginActivity activity) {
		return activity.currentOtp ;
	}
	
	public static int setRemainingSeconds(ChallengeTknLoginActivity activity, int seconds) {
		return activity.remainingSeconds = seconds;
	}

	public static int getRemainingSeconds(ChallengeTknLoginActivity activity) {
		return activity.remainingSeconds;
	}

	/**
	 * Returns the new value, so 55 minus 1 gives 54.
	 */
	public static int decrementRemainingSeconds(ChallengeTknLoginActivity activity,
			int seconds) {
		return activity.remainingSeconds -= seconds;
	}
	
	public static int getPeriod(ChallengeTknLoginActivity activity) {
		return activity.period;
	}

	public static ChallengeCountdownTask setTickRunnable(
			ChallengeTknLoginActivity activity, ChallengeCountdownTask task) {
		return activity.tickRunnable = task;
	}

	public static ChallengeCountdownTask getTickRunnable(
			ChallengeTknLoginActivity activity) {
		return activity.tickRunnable;
	}

	public static String setCurrentOtp(ChallengeTknLoginActivity activity,
			String otp) {
		return activity.currentOtp = otp;
	}
}
