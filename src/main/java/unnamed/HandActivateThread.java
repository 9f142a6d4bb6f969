/*
 * Activates a token on a background thread using the serial held by HandActiveActivity. It checks
 * the validity time, copies the activity's token info into a new TokenItem, binds it with the
 * stored key and device id through the secret codec, then updates or inserts it. Results go out as
 * a code and text through HandActiveActivity.postResult: "-3" for expiry, "0" for success and "-1"
 * for any exception. The progress dialog is dismissed in every case.
 */
package unnamed;

import com.dorvenor.otp.activity.R;
import com.dorvenor.otp.activity.add.HandActiveActivity;

public class HandActivateThread extends Thread {
    final HandActiveActivity activity;

    public HandActivateThread(HandActiveActivity handActiveActivity) {
        activity = handActiveActivity;
    }

    public void run() {
        try {
            // A negative day count stops the activation before any token is built.
            if (OtpHelper.getDayCount(activity,
                    HandActiveActivity.getTokenInfo(activity)
                            .getValidatetime()) < 0L) {
                HandActiveActivity.postResult(activity, "-3",
                        activity.getResources().getString(
                                R.string.act_active_tkn_expire_tip));
                return;
            }
            // Fields are copied one by one into TokenItem's fields; the public key goes
            // into the pubkey field (column pubkey).
            TokenItem tokenItem = new TokenItem();
            tokenItem.setSn(HandActiveActivity
                    .getTokenSerial(activity));
            tokenItem.setAlgid(HandActiveActivity
                    .getTokenInfo(activity).getAlgid());
            tokenItem.setPubkey(HandActiveActivity
                    .getTokenInfo(activity).getPubkey());
            tokenItem.setAuthnum(HandActiveActivity.getTokenInfo(activity)
                    .getAuthnum());
            tokenItem.setType(HandActiveActivity.getTokenInfo(activity)
                    .getType());
            // The counter is filled from the validity time, the same value checked for expiry
            // above.
            tokenItem.setCounter(HandActiveActivity
                    .getTokenInfo(activity).getValidatetime());
            tokenItem.setInterval(HandActiveActivity.getTokenInfo(activity)
                    .getInterval());
            tokenItem.setOtplen(HandActiveActivity.getTokenInfo(activity)
                    .getOtplen());
            // The serial doubles as the initial name; OpenTokenNameFromHandListener later sends it
            // to SetTokenNameActivity as tokenNum.
            tokenItem.setName(HandActiveActivity.getTokenSerial(activity));
            tokenItem.setCrsuite(HandActiveActivity.getTokenInfo(activity)
                    .getCrsuite());
            tokenItem.setCvssuite(HandActiveActivity.getTokenInfo(activity)
                    .getCvssuite());
            tokenItem.setSignsuite(HandActiveActivity.getTokenInfo(activity)
                    .getSignsuite());

            // Activation uses the stored key and the device id held by the activity.
            TokenItem entity = HandActiveActivity
                    .getSecretCodec(activity).updateToken(tokenItem,
                            HandActiveActivity.getStoredKey(activity),
                            HandActiveActivity.getDeviceId(activity));
            // The pending type comes from the codec's result. OpenTokenNameFromHandListener reads
            // it after success, so it must be set before the result is posted.
            HandActiveActivity.setPendingType(activity, entity.getType());
            // Storage is keyed on the activity's serial: the entity is updated when that serial is
            // among the existing serials and inserted otherwise.
            if (ValueUtil.isNotEmpty(HandActiveActivity
                    .getExistingSerials(activity))
                    && HandActiveActivity.getExistingSerials(activity)
                            .contains(
                                    HandActiveActivity
                                            .getTokenSerial(activity)))
                HandActiveActivity.getStorageHelper(activity).update(entity);
            else
                HandActiveActivity.getStorageHelper(activity).insert(entity);
            // postResult takes resolved text, not a resource id.
            HandActiveActivity.postResult(activity, "0", activity
                    .getResources().getString(R.string.act_active_success));
            return;
        } catch (Exception exception) {
            // If posting the error also throws, the thread returns silently, and the finally block
            // still runs.
            try {
                HandActiveActivity
                        .postResult(activity, "-1", activity
                                .getResources().getString(
                                        R.string.act_active_error));
            } catch (Exception exception1) {
                return;
            }
        } finally {
            // This runs on every exit, including the early expiry return, so the progress dialog
            // is closed whether activation succeeds, expires or fails.
            HandActiveActivity.getProgressDialog(activity).dismiss();
        }
        return;
    }
}
