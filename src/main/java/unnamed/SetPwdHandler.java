/*
 * Handles result messages for the password setup screen: message.what chooses the case and
 * message.arg1 gives a string resource id. Case 100 shows success and leads to naming, and 200
 * stores the token params, asking first when the matched serial is already known. Case 300 moves
 * to CustomMenuTabActivity, and any other code shows an error notice whose OK button receives that
 * code.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.dorvenor.otp.activity.R;
import com.dorvenor.otp.activity.add.SetActPwdActivity;
import com.dorvenor.otp.activity.main.CustomMenuTabActivity;

public class SetPwdHandler extends Handler {
    final SetActPwdActivity activity;

    public SetPwdHandler(SetActPwdActivity setActPwdActivity) {
        activity = setActPwdActivity;
    }

    public void handleMessage(Message message) {
        switch (message.what) {
        case 100:
            // The OK button is set again on the shared noticeBuilder each time, so it opens the
            // naming screen with this screen's pending serial and type.
            activity.noticeBuilder.setPositiveButton(R.string.btn_OK,
                    new OpenTokenNameFromPwdListener(this));
            activity.noticeBuilder.setMessage(activity.getResources()
                    .getString(message.arg1));
            activity.noticeBuilder.show();
            break;
        case 200:
            // Existing serials are reloaded before the checks, so they reflect what OtpHelper
            // holds now.
            SetActPwdActivity.setExistingTokens(activity,
                    OtpHelper.getTokenSerials(activity));
            // A known matched serial defers saving to the confirmation dialog:
            // SavePwdTokenListener saves on OK, and SetActPwdConfirmListener handles cancel.
            if (ValueUtil.isNotEmpty(SetActPwdActivity
                    .getExistingTokens(activity))
                    && SetActPwdActivity.getExistingTokens(activity).contains(
                            SetActPwdActivity.getMatchedSn(activity))) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(
                        R.string.act_important).setMessage(
                        R.string.act_active_tkn_tip);
                builder.setPositiveButton(R.string.btn_OK,
                        new SavePwdTokenListener(this));
                builder.setNegativeButton(R.string.btn_cancel,
                        new SetActPwdConfirmListener(this));
                builder.setCancelable(false);
                activity.tipDialog = builder.show();
                break;
            } else if (ValueUtil.isNotEmpty(SetActPwdActivity
                    .getExistingTokens(activity))
                    && SetActPwdActivity.getExistingTokens(activity).contains(
                            SetActPwdActivity.getTokenParams(activity).getSn())) {
                SetActPwdActivity.getTokenDatabase(activity).update(SetActPwdActivity.getTokenParams(activity));
            } else {
                SetActPwdActivity.getTokenDatabase(activity).insert(SetActPwdActivity.getTokenParams(activity));
            }
            SetActPwdActivity.postResultFor(activity, "100",
                    R.string.act_active_success);
            break;
        case 300:
            // Case 300 replaces this screen with the main tab activity.
            Intent intent = new Intent(activity,
                    CustomMenuTabActivity.class);
            activity.startActivity(intent);
            activity.finish();
            break;
        default:
            if (SetActPwdActivity.isAlive(activity)) {
                // A progress dialog is made when none exists, so the dismiss that follows always
                // has one to close.
                if (SetActPwdActivity.getProgressDialog(activity) == null)
                    SetActPwdActivity.setProgressDialog(
                            activity,
                            ProgressDialog
                                    .show(activity,
                                            activity.getResources()
                                                    .getString(
                                                            R.string.act_just_a_moment),
                                            activity.getResources().getString(
                                                    R.string.act_verifying),
                                            true));
                SetActPwdActivity.getProgressDialog(activity).dismiss();
                // ErrorCodeFinishListener receives message.what, so the OK button knows which
                // error code was shown.
                activity.noticeBuilder.setPositiveButton(R.string.btn_OK,
                        new ErrorCodeFinishListener(this, message.what));
                activity.noticeBuilder.setMessage(activity.getResources()
                        .getString(message.arg1));
                activity.noticeBuilder.show();
            }
            // When the activity is not alive, the message is dropped and nothing is shown.
            break;
        }
    }
}
