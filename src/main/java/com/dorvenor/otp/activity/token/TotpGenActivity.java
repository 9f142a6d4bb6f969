/*
 * Shows the current OTP for the token named by the "tokenNum" extra and counts down to the next
 * period. initView loads the token and computes the first value. It then sets the period from the
 * token interval and the seconds left from the adjusted clock, and starts a CountdownRunnable on
 * its own thread. The handler, runnable and long-click listener use the static accessors to read
 * and change the private state. onDestroy stops the countdown through the runnable's stop flag.
 */
package com.dorvenor.otp.activity.token;

import android.content.ClipboardManager;
import android.content.Context;
import android.database.DatabaseUtils;
import android.os.Build;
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

import unnamed.CountdownRunnable;
import unnamed.OtpHelper;
import unnamed.TokenDao;
import unnamed.TokenDaoFactory;
import unnamed.TokenItem;
import unnamed.TotpHandler;
import unnamed.TotpLongClickListener;
import unnamed.ValueUtil;

public class TotpGenActivity extends BaseActivity {
    private TasksCompletedView countdownView;

    /**
     * Static, so the last loaded token is shared by all instances and getTokenInfo can read it
     * without an activity.
     */
    private static TokenItem tokenInfo = new TokenItem();

    /**
     * Seconds before the shown OTP expires, read and changed through the static accessors while
     * the countdown runs.
     */
    private int remainingSeconds;

    private int period; // The period of counts for TOTP generating OTP

    private TokenDao tokenStore = TokenDaoFactory.create(this);

    public final Handler tickHandler = new TotpHandler(this);

    private CountdownRunnable countdownTask;

    private String currentOtp = "";

    private RelativeLayout contentLayout;

    private TextView titleView;

    private TextView tokenView;

    {
        // Default until initView replaces it with the token's interval.
        period = 60;
    }

    /**
     * Initialize the views and start the countdown.
     */
    private void initView() {
        setContentView(R.layout.totp_tkn_view);
        contentLayout=(RelativeLayout)findViewById(R.id.totp_content_rl);
        countdownView = (TasksCompletedView) findViewById(R.id.totp_countdown_view);
        tokenView = (TextView) findViewById(R.id.totp_tkn);
        titleView = (TextView) findViewById(R.id.common_first_title_tv);

        Bundle tokenBundle = getIntent().getExtras();
        // String.valueOf turns a missing "tokenNum" extra into the text "null" before it is
        // quoted.
        String tokenNumCond = "token="
                + DatabaseUtils.sqlEscapeString(String.valueOf(tokenBundle.getString("tokenNum")));

        tokenInfo = tokenStore.findOne(tokenNumCond);

        // On a failed lookup only the toast appears: no OTP is computed, period stays 60 and no
        // countdown thread starts.
        if (!ValueUtil.isNotNull(tokenInfo)) {
            Toast.makeText(this, getResources().getString(R.string.act_get_token_info_error),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        titleView.setText(tokenInfo.getName());
        // computeOtp reads the static tokenInfo assigned just above, so this call must follow the
        // lookup.
        currentOtp = computeOtp();

        tokenView.setText(currentOtp);
        tokenView.setTextSize(45);

        // The token's interval is used as the period in seconds.
        period = tokenInfo.getInterval();

        // Seconds left in the current period: the adjusted time counted from the token's begin time,
        // modulo the period.
        long now = System.currentTimeMillis() / 1000 + OtpHelper.getServerTimeOffset(this);
        // Example: period 30 with 95 seconds since the begin time gives 95 % 30 = 5, leaving 25
        // seconds; exactly on a boundary the result is the full period, not 0. The interval must
        // not be zero.
        remainingSeconds = period - (int) ((now - tokenInfo.getBegintime()) % period);

        countdownTask = new CountdownRunnable(this);
        // The countdown runs on its own thread until onDestroy sets its stop flag.
        new Thread(countdownTask).start();
        contentLayout.setOnLongClickListener(new TotpLongClickListener(this));
    }

    /**
     * Computed the current OTP value.
     */
    private String computeOtp() {
        String value = "";

        // Any exception from generation or from the counter update gives an empty string.
        try {
            value = OtpHelper.genOtpValue(this, tokenInfo);
            // The hotp token need to update its counter value.
            if (tokenInfo.getType() == 0) {
                // After each generation the stored counter goes up by one and is written as a
                // decimal string, so authnum 41 is stored as "42"; if genOtpValue throws, this
                // step is skipped.
                tokenStore.updateAuthnum(tokenInfo.getSn(),
                        (tokenInfo.getAuthnum() + 1) + "");
            }
        } catch (Exception e) {
            value = "";
        }

        return value;
    }

    /**
     * Copy the result to clip board.
     */
    public void copyOtp() {
        // Above API level 11 the android.content ClipboardManager is used, otherwise the older
        // android.text one; both copy the text now shown in tokenView.
        if (Build.VERSION.SDK_INT > 11) {
            ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setText(tokenView.getText().toString());

        } else {
            android.text.ClipboardManager cmb = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setText(tokenView.getText().toString());
        }

        Toast.makeText(this, getResources().getString(R.string.otp_copy_otp_succ_tip),
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void back(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().registerActivity(this);
        initView();
    }

    @Override
    protected void onDestroy() {
        // Stop the countdown thread.
        if (countdownTask != null) {
            // The null check covers the case where initView returned before creating the runnable.
            countdownTask.setStopFlag(1);
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen, and every key, back or not, is reported as handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    // Static accessors for the activity's state.

    public static int getRemainingSeconds(TotpGenActivity activity) {
        return activity.remainingSeconds;
    }

    /**
     * Lowers the count by the given seconds and returns the new value.
     */
    public static int subtractRemainingSeconds(TotpGenActivity activity, int seconds) {
        activity.remainingSeconds -= seconds;
        return activity.remainingSeconds;
    }

    public static CountdownRunnable setCountdownTask(TotpGenActivity activity,
                                                     CountdownRunnable countdownRunnable) {
        activity.countdownTask = countdownRunnable;
        return activity.countdownTask;
    }

    public static String setCurrentOtp(TotpGenActivity activity, String otp) {
        activity.currentOtp = otp;
        return activity.currentOtp;
    }

    public static int getPeriod(TotpGenActivity activity) {
        return activity.period;
    }

    public static int setRemainingSeconds(TotpGenActivity activity,
                                          int remainingSeconds) {
        activity.remainingSeconds = remainingSeconds;
        return activity.remainingSeconds;
    }

    public static TokenItem getTokenInfo() {
        return tokenInfo;
    }

    public static TasksCompletedView getCountdownView(TotpGenActivity activity) {
        return activity.countdownView;
    }

    /**
     * Runs computeOtp, including the counter update for type 0 tokens.
     */
    public static String generateOtp(TotpGenActivity activity) {
        return activity.computeOtp();
    }

    public static String getCurrentOtp(TotpGenActivity activity) {
        return activity.currentOtp;
    }

    public static TextView getTokenView(TotpGenActivity activity) {
        return activity.tokenView;
    }

    public static CountdownRunnable getCountdownTask(TotpGenActivity activity) {
        return activity.countdownTask;
    }
}
