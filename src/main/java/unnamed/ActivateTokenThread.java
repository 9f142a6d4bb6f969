/*
 * Activates a token on a background thread from the add screen's token info. It stops if the token
 * has expired, converts the info to a TokenItem, binds it with the stored key and device
 * fingerprint through the secret codec, records the pending type and serial, then updates or
 * inserts it. Every outcome is reported through AddActivity.postResultMessage, and the finally
 * block dismisses the progress dialog on every exit.
 */
package unnamed;

import com.dorvenor.otp.activity.R;
import com.dorvenor.otp.activity.add.AddActivity;

public class ActivateTokenThread extends Thread {
    final AddActivity activity;

    public ActivateTokenThread(AddActivity addActivity) {
        activity = addActivity;
    }

    public void run() {
        try {
            // A negative day count for the token's validity time means it has expired, so nothing
            // is converted or stored and only the expiry tip is posted.
            if (OtpHelper.getDayCount(activity,
                    AddActivity.getTokenInfo(activity)
                            .getValidatetime()) < 0L) {
                AddActivity.postResultMessage(activity,
                        "-1", R.string.act_active_tkn_expire_tip);
                return;
            }
            TokenItem tokenItem = AddActivity
                    .convertTokenInfo(
                            activity,
                            AddActivity.getTokenInfo(activity));
            String deviceFingerprint = OtpHelper.getDeviceFingerprint(activity);
            String storedKey = OtpHelper.getStoredKey(activity);
            tokenItem = AddActivity
                    .getSecretCodec(activity).updateToken(
                            tokenItem, storedKey, deviceFingerprint);
            // Pending type and serial are set before the success result because
            // OpenTokenNameListener, which AddActivityHandler's case 100 wires up, reads them to
            // open the naming screen.
            AddActivity.setPendingType(activity,
                    AddActivity.getTokenInfo(activity).getType());
            AddActivity.setPendingSerial(activity,
                    AddActivity.getTokenInfo(activity).getSn());
            if (ValueUtil.isNotEmpty(AddActivity
                    .getExistingSerials(activity))
                    && AddActivity.getExistingSerials(activity).contains(
                            AddActivity.getTokenInfo(activity)
                                    .getSn()))
                AddActivity.getStorageHelper(activity).update(
                        tokenItem);
            else
                AddActivity.getStorageHelper(activity).insert(
                        tokenItem);
            AddActivity.postResultMessage(activity,
                    "100", R.string.act_active_success);
            return;
        } catch (Exception exception) {
            try {
                // If posting the error also throws, the thread ends quietly, and the finally block
                // still dismisses the dialog.
                AddActivity.postResultMessage(activity,
                        "-1", R.string.act_acttive_app_error);
            } catch (Exception exception1) {
                return;
            }
        } finally {
            AddActivity.getProgressDialog(activity).dismiss();
        }
        return;
    }
}
