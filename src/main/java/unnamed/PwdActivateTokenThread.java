/*
 * Runs offline activation on a background thread: it rejects a token whose validity date gives a
 * negative day count, encrypts the converted token with the stored key and device fingerprint,
 * updates or inserts it in the token database and records its serial and type as pending. Each
 * outcome is reported through postResultFor, "100" on success and "-1" for expiry or any
 * exception, and the progress dialog is dismissed in finally on every path, early returns
 * included.
 */
package unnamed;

import com.dorvenor.otp.activity.R;
import com.dorvenor.otp.activity.add.SetActPwdActivity;

/**
 * 令牌激活线程
 */
public class PwdActivateTokenThread extends Thread {
    final SetActPwdActivity activity;

    public PwdActivateTokenThread(SetActPwdActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            long dayCount = OtpHelper.getDayCount(this.activity, SetActPwdActivity.getTokenInfo(this.activity).getValidatetime());
            if (dayCount < 0) {
                SetActPwdActivity.postResultFor(this.activity, "-1", R.string.act_active_tkn_expire_tip);
                return;
            }
            TokenItem tokenParams = SetActPwdActivity.convertTokenInfo(this.activity, SetActPwdActivity.getTokenInfo(this.activity));
            String deviceHash = OtpHelper.getDeviceFingerprint(this.activity);
            String storedKey = OtpHelper.getStoredKey(this.activity);
            // 写入令牌到Token
            TokenItem token = SetActPwdActivity.getSecretCodec(this.activity).updateToken(tokenParams, storedKey, deviceHash);
            // Whether the serial is in the activity's existing-token list decides between update
            // and insert.
            if (ValueUtil.isNotEmpty(SetActPwdActivity.getExistingTokens(this.activity)) && SetActPwdActivity.getExistingTokens(this.activity).contains(SetActPwdActivity.getTokenInfo(this.activity).getSn())) {
                SetActPwdActivity.getTokenDatabase(this.activity).update(token);
            } else {
                SetActPwdActivity.getTokenDatabase(this.activity).insert(token);
            }
            // The pending serial is set from the token info's serial number here; the online path
            // sets it from the updated token's serial number instead.
            SetActPwdActivity.setPendingSerial(this.activity, SetActPwdActivity.getTokenInfo(this.activity).getSn());
            SetActPwdActivity.setPendingType(this.activity, SetActPwdActivity.getTokenInfo(this.activity).getType());
            SetActPwdActivity.postResultFor(this.activity, "100", R.string.act_active_success);
        } catch (Exception e) {
            // A failure while posting the error is swallowed so nothing escapes run().
            try {
                SetActPwdActivity.postResultFor(this.activity, "-1", R.string.act_acttive_app_error);
            } catch (Exception ignored) {
            }
        } finally {
            SetActPwdActivity.getProgressDialog(this.activity).dismiss();
        }
    }
}
