/*
 * Runs online activation on a background thread: it fetches the activation URL, keeps the text
 * after the first "=" of each response line and branches on the first value. On "0" it resolves
 * the activation data with the activation password, device ID and token info, checks expiry, and
 * stores the codec-updated token with its type and serial in the activity before posting "200".
 * Codes "1" to "16" are posted with their own code and message; any other code, a fetch failure or
 * an exception posts "-1". The progress dialog is dismissed in finally on every path.
 */
package unnamed;

import com.zenlevex.otp.alg.mobilealg.FTOTPMobileAlg;
import com.dorvenor.otp.activity.R;
import com.dorvenor.otp.activity.add.SetActPwdActivity;

/**
 * 在线激活线程
 */
public class PwdOnlineActivateThread extends Thread {
    final SetActPwdActivity activity;

    public PwdOnlineActivateThread(SetActPwdActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            String resultMsg;// 激活结果
            try {
                // Any fetch exception reports the connection message rather than the generic app
                // error.
                resultMsg = SetActPwdActivity.getActivationClient(this.activity).fetch(SetActPwdActivity.getActivationUrl(this.activity), 0);
            } catch (Exception e) {
                SetActPwdActivity.postResultFor(this.activity, "-1", R.string.act_online_conn_error);
                return;
            }

            // Lines are split on AppConstants.lineSeparator; a line without "=" is kept whole
            // because indexOf gives -1 and substring(0) follows, so "ret=0" gives "0" and "0"
            // stays "0".
            String[] respLines = resultMsg.split(AppConstants.lineSeparator);
            String[] activationResp = new String[respLines.length];
            for (int i = 0; i < respLines.length; i++) {
                try {
                    activationResp[i] = respLines[i].substring(respLines[i].indexOf("=") + 1);
                } catch (Exception e) {
                    activationResp[i] = "";
                }
            }
            // A success response needs at least four lines; fewer make the array access throw, and
            // the outer catch posts the app error.
            if ("0".equals(activationResp[0])) {
                // Fields 1 and 3 are trimmed but field 2 is passed as is.
                int ret = new FTOTPMobileAlg().resolveOnlineACData(
                        activationResp[1].trim(), activationResp[2],
                        activationResp[3].trim(),
                        SetActPwdActivity.getActivePwd(this.activity), SetActPwdActivity.getDeviceId(this.activity),
                        SetActPwdActivity.getTokenInfo(this.activity));
                // Any nonzero result is reported as a wrong activation password.
                if (ret != 0) { // 解析激活数据
                    SetActPwdActivity.postResultFor(this.activity, "-1", R.string.act_active_pwd_is_err);
                    return;
                }
                // 将密钥数据存入Token对象中
                SetActPwdActivity.setTokenParams(this.activity, SetActPwdActivity.convertTokenInfo(this.activity, SetActPwdActivity.getTokenInfo(this.activity)));
                // The token name is the same trimmed fourth field passed to resolveOnlineACData.
                SetActPwdActivity.getTokenParams(this.activity).setName(activationResp[3].trim());
                // Expiry here is checked on the counter field, while offline activation checks
                // validatetime.
                long dayCount = OtpHelper.getDayCount(this.activity, SetActPwdActivity.getTokenParams(this.activity).getCounter());
                if (dayCount < 0) {
                    SetActPwdActivity.postResultFor(this.activity, "-1", R.string.act_active_tkn_expire_tip);
                    return;
                }
                String deviceHash = OtpHelper.getDeviceFingerprint(this.activity);
                String storedKey = OtpHelper.getStoredKey(this.activity);
                // The token params are replaced by what updateToken returns, so type and serial
                // number below come from the updated token.
                SetActPwdActivity.setTokenParams(this.activity, SetActPwdActivity.getSecretCodec(this.activity).updateToken(SetActPwdActivity.getTokenParams(this.activity), storedKey, deviceHash));
                SetActPwdActivity.setPendingType(this.activity, SetActPwdActivity.getTokenParams(this.activity).getType());
                SetActPwdActivity.setPendingSerial(this.activity, SetActPwdActivity.getTokenParams(this.activity).getSn());
                // This thread writes nothing to the token database; the updated token is only kept
                // in the activity's token params.
                SetActPwdActivity.postResultFor(this.activity, "200", R.string.act_online_active_succ);
                return;
            } else if ("1".equals(activationResp[0])) {
                // Each of these codes is posted with the code itself as result and its matching
                // message, so the receiver sees the server's code.
                SetActPwdActivity.postResultFor(this.activity, activationResp[0], R.string.act_online_active_err1);
            } else if ("2".equals(activationResp[0])) {
                SetActPwdActivity.postResultFor(this.activity, activationResp[0], R.string.act_online_active_err2);
            } else if ("3".equals(activationResp[0])) {
                SetActPwdActivity.postResultFor(this.activity, activationResp[0], R.string.act_online_active_err3);
            } else if ("4".equals(activationResp[0])) {
                SetActPwdActivity.postResultFor(this.activity, activationResp[0], R.string.act_online_active_err4);
            } else if ("5".equals(activationResp[0])) {
                SetActPwdActivity.postResultFor(this.activity, activationResp[0], R.string.act_online_active_err5);
            } else if ("6".equals(activationResp[0])) {
                SetActPwdActivity.postResultFor(this.activity, activationResp[0], R.string.act_online_active_err6);
            } else if ("7".equals(activationResp[0])) {
                SetActPwdActivity.postResultFor(this.activity, activationResp[0], R.string.act_online_active_err7);
            } else if ("8".equals(activationResp[0])) {
                SetActPwdActivity.postResultFor(this.activity, activationResp[0], R.string.act_online_active_err8);
            } else if ("9".equals(activationResp[0])) {
                SetActPwdActivity.postResultFor(this.activity, activationResp[0], R.string.act_online_active_err9);
            } else if ("10".equals(activationResp[0])) {
                SetActPwdActivity.postResultFor(this.activity, activationResp[0], R.string.act_online_active_err10);
            } else if ("11".equals(activationResp[0])) {
                SetActPwdActivity.postResultFor(this.activity, activationResp[0], R.string.act_online_active_err11);
            } else if ("12".equals(activationResp[0])) {
                SetActPwdActivity.postResultFor(this.activity, activationResp[0], R.string.act_online_active_err12);
            } else if ("13".equals(activationResp[0])) {
                SetActPwdActivity.postResultFor(this.activity, activationResp[0], R.string.act_online_active_err13);
            } else if ("14".equals(activationResp[0])) {
                SetActPwdActivity.postResultFor(this.activity, activationResp[0], R.string.act_online_active_err14);
            } else if ("15".equals(activationResp[0])) {
                SetActPwdActivity.postResultFor(this.activity, activationResp[0], R.string.act_online_active_err15);
            } else if ("16".equals(activationResp[0])) {
                SetActPwdActivity.postResultFor(this.activity, activationResp[0], R.string.act_online_active_err16);
            } else {
                // Unknown codes, including an empty first field, become "-1" with the generic
                // token error.
                SetActPwdActivity.postResultFor(this.activity, "-1", R.string.act_acttive_token_error);
            }
        } catch (Exception e) {
            // A failure while posting the error is swallowed so nothing escapes the thread.
            try {
                SetActPwdActivity.postResultFor(this.activity, "-1", R.string.act_acttive_app_error);
            } catch (Exception e1) {
            }
        } finally {
            SetActPwdActivity.getProgressDialog(this.activity).dismiss();
        }
    }
}
