/*
 * Performs online activation for the add screen on a background thread. It fetches a reply from
 * the activation URL, splits it into lines, takes the value after each "=" and acts on the first
 * value as a status code. Status "0" passes the next three values to
 * FTOTPMobileAlg.resolveOnlineACData, then converts, expiry-checks and binds the token, records
 * the pending type and serial, and posts "200"; AddActivityHandler's case 200 is where the entity
 * is then stored. Statuses "1" to "16" post their own message, and any other status or any
 * exception posts "-1". The progress dialog is dismissed on every exit.
 */
package unnamed;

import com.zenlevex.otp.alg.mobilealg.FTOTPMobileAlg;
import com.dorvenor.otp.activity.R;
import com.dorvenor.otp.activity.add.AddActivity;

public class OnlineActivateThread extends Thread {
    final AddActivity activity;

    public OnlineActivateThread(AddActivity addActivity) {
        activity = addActivity;
    }

    public void run() {
        try {
            String reply;
            int i;
            try {
                // A fetch failure of any kind ends the thread with the connection error, and the
                // finally block still closes the progress dialog.
                reply = AddActivity.getActivateService(activity).fetch(AddActivity.getActivationUrl(activity), 0);
            } catch (Exception exception) {
                AddActivity.postResultMessage(activity,
                        "-1", R.string.act_online_conn_error);
                return;
            }
            // Each response line is "key=value"; keep only the values
            String lines[] = reply.split(AppConstants.lineSeparator);
            String values[] = new String[lines.length];
            for (i = 0; i < lines.length; i++)
                try {
                    // Only the first "=" splits a line, so "msg=a=b" yields "a=b". A line with no
                    // "=" has indexOf -1, so substring(0) keeps the whole line.
                    values[i] = lines[i].substring(lines[i].indexOf("=") + 1);
                } catch (Exception exception1) {
                    values[i] = "";
                }

            // For status "0", a reply with fewer than four lines makes the values[1] to values[3]
            // reads throw, and the outer catch reports that as an app error.
            if ("0".equals(values[0])) {
                // Any nonzero return from resolveOnlineACData counts as failure. values[1] and
                // values[3] are trimmed, while values[2] is passed as it stands.
                if ((new FTOTPMobileAlg()).resolveOnlineACData(values[1]
                        .trim(), values[2], values[3].trim(), "", AddActivity
                        .getDeviceId(activity), AddActivity
                        .getTokenInfo(activity)) != 0) {
                    AddActivity.postResultMessage(activity,
                            "-1", R.string.act_sweet_active_error);
                    return;
                }
                // The token info is converted only after resolveOnlineACData has returned 0, and
                // the result becomes the activity's token entity.
                AddActivity.setTokenEntity(activity,
                    AddActivity.convertTokenInfo(
                        activity,
                                AddActivity.getTokenInfo(activity)));
                // Expiry is judged from the converted entity's counter; a negative day count posts
                // the expiry tip, and nothing is bound.
                if (OtpHelper.getDayCount(activity,
                        AddActivity.getTokenEntity(activity)
                                .getCounter()) < 0L) {
                    AddActivity.postResultMessage(activity,
                            "-1", R.string.act_active_tkn_expire_tip);
                    return;
                }
                String deviceFingerprint = OtpHelper.getDeviceFingerprint(activity);
                String storedKey = OtpHelper.getStoredKey(activity);
                // The result of updateToken replaces the token entity, so later readers see the
                // bound token rather than the plain conversion.
                AddActivity.setTokenEntity(activity,
                    AddActivity
                        .getSecretCodec(activity).updateToken(
                                AddActivity.getTokenEntity(activity), storedKey, deviceFingerprint));
                AddActivity.setPendingType(activity,
                    AddActivity.getTokenEntity(activity)
                                .getType());
                AddActivity.setPendingSerial(activity,
                    AddActivity.getTokenEntity(activity)
                                .getSn());
                // Unlike ActivateTokenThread, this thread stores nothing itself; the entity and
                // pending values set above are what the handler's save path and the naming
                // listener read.
                AddActivity.postResultMessage(activity,
                        "200", R.string.act_online_active_succ);
                return;
            } else if ("1".equals(values[0])) {
                AddActivity.postResultMessage(activity,
                        values[0], R.string.act_online_active_err1);
                return;
            } else if ("2".equals(values[0])) {
                AddActivity.postResultMessage(activity,
                        values[0], R.string.act_online_active_err2);
                return;
            } else if ("3".equals(values[0])) {
                AddActivity.postResultMessage(activity,
                        values[0], R.string.act_online_active_err3);
                return;
            } else if ("4".equals(values[0])) {
                AddActivity.postResultMessage(activity,
                        values[0], R.string.act_online_active_err4);
                return;
            } else if ("5".equals(values[0])) {
                AddActivity.postResultMessage(activity,
                        values[0], R.string.act_online_active_err5);
                return;
            } else if ("6".equals(values[0])) {
                AddActivity.postResultMessage(activity,
                        values[0], R.string.act_online_active_err6);
                return;
            } else if ("7".equals(values[0])) {
                AddActivity.postResultMessage(activity,
                        values[0], R.string.act_online_active_err7);
                return;
            } else if ("8".equals(values[0])) {
                AddActivity.postResultMessage(activity,
                        values[0], R.string.act_online_active_err8);
                return;
            } else if ("9".equals(values[0])) {
                AddActivity.postResultMessage(activity,
                        values[0], R.string.act_online_active_err9);
                return;
            } else if ("10".equals(values[0])) {
                AddActivity.postResultMessage(activity,
                        values[0], R.string.act_online_active_err10);
                return;
            } else if ("11".equals(values[0])) {
                AddActivity.postResultMessage(activity,
                        values[0], R.string.act_online_active_err11);
                return;
            } else if ("12".equals(values[0])) {
                AddActivity.postResultMessage(activity,
                        values[0], R.string.act_online_active_err12);
                return;
            } else if ("13".equals(values[0])) {
                AddActivity.postResultMessage(activity,
                        values[0], R.string.act_online_active_err13);
                return;
            } else if ("14".equals(values[0])) {
                AddActivity.postResultMessage(activity,
                        values[0], R.string.act_online_active_err14);
                return;
            } else if ("15".equals(values[0])) {
                AddActivity.postResultMessage(activity,
                        values[0], R.string.act_online_active_err15);
                return;
            } else if ("16".equals(values[0])) {
                AddActivity.postResultMessage(activity,
                        values[0], R.string.act_online_active_err16);
                return;
            } else {
                AddActivity.postResultMessage(activity, "-1",
                        R.string.act_acttive_token_error);
                return;
            }
        } catch (Exception exception2) {
            // If reporting the app error also throws, the thread simply ends.
            try {
                AddActivity.postResultMessage(activity, "-1",
                        R.string.act_acttive_app_error);
            } catch (Exception exception3) {
                return;
            }
        } finally {
            AddActivity.getProgressDialog(activity).dismiss();
        }
        return;
    }
}
