/*
 * Shows a signature OTP built from one token and the "transdata" extra, with a countdown to the
 * next period. initView finds the token by the "tokenNum" extra, computes the first value and
 * works out the period and seconds left. It then starts a TransSignCountdownRunnable on a new
 * thread; the handler, runnable and long-click listener reach the state through the static
 * accessors. computeOtp passes the token seed, the drift-adjusted time, the token's sign suite and
 * the transaction data to FTOTPMobileAlg.genCROTP. When the seed is present, it is first decrypted
 * with the shared codec.
 */
package com.dorvenor.otp.activity.token;

import android.content.ClipboardManager;
import android.content.Context;
import android.database.DatabaseUtils;
import android.os.Build;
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

import unnamed.SecretCodec;
import unnamed.SecretCodecFactory;
import unnamed.OtpConfig;
import unnamed.OtpConfigDao;
import unnamed.OtpConfigDaoFactory;
import unnamed.OtpHelper;
import unnamed.TokenDao;
import unnamed.TokenDaoFactory;
import unnamed.TokenItem;
import unnamed.TransSignCountdownRunnable;
import unnamed.TransSignLongClickListener;
import unnamed.TransSignOtpHandler;
import unnamed.ValueUtil;

public class TransSignOtpGenActivity extends BaseActivity {

    private TasksCompletedView countdownView;

    /**
     * Public and assigned only after a successful lookup; copyOtp copies its text.
     */
    public TextView signOtpView;

    private int remainingSeconds;

    private int period;

    private TokenDao tokenStore = TokenDaoFactory.create(this);

    /**
     * Source of the GMT drift that computeOtp adds to the clock.
     */
    private OtpConfigDao configStore = OtpConfigDaoFactory.create(this);

    /**
     * Shared by all instances; used only to derive the key input from the pubkey.
     */
    private static SecretCodec secretCodec = SecretCodecFactory.create();

    public final Handler tickHandler = new TransSignOtpHandler(this);

    private TransSignCountdownRunnable countdownTask;

    private String transData = "";

    /**
     * Null until initView finds the token; computeOtp checks it before use.
     */
    public TokenItem tokenInfo = null;

    private String currentOtp = "";

    private RelativeLayout contentLayout;

    TextView titleView;

    {
        // Default period, kept if the token lookup fails.
        period = 60;
    }

    /**
     * Initialize the views and start the countdown.
     */
    private void initView() {
        setContentView(R.layout.trans_sign_otp_view);
        contentLayout = (RelativeLayout) findViewById(R.id.trs_otp_content_rl);
        titleView = (TextView) findViewById(R.id.common_first_title_tv);
        countdownView = (TasksCompletedView) findViewById(R.id.signotp_countdown_view);

        Bundle tokenBundle = getIntent().getExtras();
        // Read before the lookup so the first computeOtp call can use it.
        transData = tokenBundle.getString("transdata");
        String tokenNumCond = "token=" + DatabaseUtils.sqlEscapeString(
                String.valueOf(getIntent().getExtras().getString("tokenNum")));

        tokenInfo = tokenStore.findOne(tokenNumCond);

        // On a failed lookup only the toast appears: signOtpView stays unset and no countdown
        // starts.
        if (!ValueUtil.isNotNull(tokenInfo)) {
            Toast.makeText(this, getResources().getString(R.string.act_get_token_info_error),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        titleView.setText(tokenInfo.getName());

        currentOtp = computeOtp();
        signOtpView = (TextView) findViewById(R.id.sign_tkn);
        signOtpView.setText(currentOtp);
        signOtpView.setTextSize(45);

        // The token's interval is used as the period in seconds.
        period = tokenInfo.getInterval();

        // Seconds left in the current period: the adjusted time counted from the token's begin time,
        // modulo the period.
        long now = System.currentTimeMillis() / 1000 + OtpHelper.getServerTimeOffset(this);
        // Example: period 60 with 130 seconds since the begin time gives 130 % 60 = 10, leaving 50
        // seconds; the interval must not be zero. This uses OtpHelper's server offset, while
        // computeOtp uses the configured GMT drift.
        remainingSeconds = period - (int) ((now - tokenInfo.getBegintime()) % period);

        countdownTask = new TransSignCountdownRunnable(this);
        new Thread(countdownTask).start();
        contentLayout.setOnLongClickListener(new TransSignLongClickListener(this));

    }

    /**
     * Compute the otp value.
     */
    private String computeOtp() {
        long gmtDrift = 0;
        // "1=1" is true for every row; the returned row's drift is used, or 0 when there is none.
        OtpConfig config = configStore.query("1=1");

        if (ValueUtil.isNotNull(config)) {
            gmtDrift = config.getGmtDrift();
        }

        String signOtp = "";
        // Both the token and non-blank transaction data are needed; otherwise the result is the
        // empty string.
        if (ValueUtil.isNotNull(tokenInfo) && ValueUtil.isNotBlank(transData)) {
            String seed = tokenInfo.getPubkey();

            // When a pubkey is present, it is replaced by a value derived from the stored
            // key plus the token's serial number and the device fingerprint, and that value is what
            // gets signed.
            if (ValueUtil.isNotBlank(seed)) {
                String secretKey = OtpHelper.getStoredKey(this) + tokenInfo.getSn();
                String fingerprint = OtpHelper.getDeviceFingerprint(this);
                seed = secretCodec.decrypt(secretKey, fingerprint, seed);
            }

            FTOTPMobileAlg alg = new FTOTPMobileAlg();
            // Current Unix seconds plus the drift, narrowed to int; a drift of -5 with a clock of
            // 1000 seconds gives 995.
            int time = (int) (gmtDrift + System.currentTimeMillis() / 1000);
            // getBytes turns the seed into key bytes with the platform default charset.
            signOtp = alg.genCROTP(seed.getBytes(), time, tokenInfo.getSignsuite(), transData);
        }

        return signOtp;
    }

    public void copyOtp() {
        // Above API level 11 the android.content clipboard is used, otherwise the older
        // android.text one; the text now shown is what gets copied.
        if (Build.VERSION.SDK_INT > 11) {
            ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setText(signOtpView.getText().toString());

        } else {
            android.text.ClipboardManager cmb = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setText(signOtpView.getText().toString());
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
        super.onDestroy();
        // Stop the countdown thread.
        if (countdownTask != null) {
            // The stop flag is set after super.onDestroy; the null check covers an initView that
            // returned early.
            countdownTask.setStopFlag(1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    // Static accessors for the activity's state.

    public static int getRemainingSeconds(TransSignOtpGenActivity activity) {
        return activity.remainingSeconds;
    }

    /**
     * Lowers the count by the given seconds and returns the new value.
     */
    public static int subtractRemainingSeconds(TransSignOtpGenActivity activity,
                                               int seconds) {
        activity.remainingSeconds -= seconds;
        return activity.remainingSeconds;
    }

    public static TransSignCountdownRunnable setCountdownTask(TransSignOtpGenActivity activity, TransSignCountdownRunnable runnable) {
        activity.countdownTask = runnable;
        return activity.countdownTask;
    }

    public static String setCurrentOtp(TransSignOtpGenActivity activity, String otp) {
        activity.currentOtp = otp;
        return activity.currentOtp;
    }

    public static int getPeriod(TransSignOtpGenActivity activity) {
        return activity.period;
    }

    public static int setRemainingSeconds(TransSignOtpGenActivity activity, int seconds) {
        activity.remainingSeconds = seconds;
        return activity.remainingSeconds;
    }

    public static TasksCompletedView getCountdownView(TransSignOtpGenActivity activity) {
        return activity.countdownView;
    }

    /**
     * Computes a fresh value with the current clock and drift; currentOtp and the view are left
     * unchanged.
     */
    public static String generateOtp(TransSignOtpGenActivity activity) {
        return activity.computeOtp();
    }

    public static String getCurrentOtp(TransSignOtpGenActivity activity) {
        return activity.currentOtp;
    }

    public static TransSignCountdownRunnable getCountdownTask(TransSignOtpGenActivity activity) {
        return activity.countdownTask;
    }
}
