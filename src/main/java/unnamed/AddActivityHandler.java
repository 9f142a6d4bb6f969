/*
 * Handles result messages for the add screen: message.what picks the case and message.arg1 carries
 * a string resource id for the text shown. Case 50 offers to open SetActPwdActivity, 100 reports
 * success and leads to naming, 200 stores the activated token entity (asking first when the
 * matched serial is already known), and any other code shows an error notice. The dialogs are
 * built on the activity's shared noticeDialogBuilder, so each case that needs buttons sets them
 * before showing.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

import com.dorvenor.otp.activity.R;
import com.dorvenor.otp.activity.add.AddActivity;

public class AddActivityHandler extends Handler {
    final AddActivity activity;

    public AddActivityHandler(AddActivity addActivity) {
        this.activity = addActivity;
    }

    public void handleMessage(Message message) {
        switch (message.what) {
            case 50:
                activity.noticeDialogBuilder
                        .setPositiveButton(R.string.btn_OK,
                                new OpenSetPwdListener(this));
                activity.noticeDialogBuilder.setNegativeButton(
                        R.string.btn_cancel,
                        new CancelActivateListener(this));
                activity.noticeDialogBuilder.setMessage(activity.getResources()
                        .getString(message.arg1));
                activity.noticeDialogBuilder.setCancelable(false);
                // The dialog is kept in confirmDialog so CancelActivateListener can dismiss it,
                // and it cannot be cancelled with back, so one of the two buttons must be chosen.
                activity.confirmDialog = activity.noticeDialogBuilder.show();
                break;
            case 100:
                activity.noticeDialogBuilder
                        .setPositiveButton(R.string.btn_OK,
                                new OpenTokenNameListener(this));
                activity.noticeDialogBuilder.setMessage(activity.getResources()
                        .getString(message.arg1));
                activity.noticeDialogBuilder.show();
                break;
            case 200:
                // The serial list is reloaded from OtpHelper each time, so the checks below use
                // the currently stored serials rather than an older list.
                AddActivity.setExistingSerials(activity,
                        OtpHelper.getTokenSerials(activity));
                // When the matched serial is already stored, nothing is saved yet: the
                // confirmation dialog hands saving to SaveTokenListener and cancelling to
                // DismissActivateListener.
                if (ValueUtil.isNotEmpty(AddActivity
                        .getExistingSerials(activity))
                        && AddActivity.getExistingSerials(activity).contains(
                                AddActivity.getMatchedSerial(activity))) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(
                            R.string.act_important).setMessage(
                            R.string.act_active_tkn_tip);
                    builder.setPositiveButton(R.string.btn_OK,
                            new SaveTokenListener(this));
                    builder.setNegativeButton(R.string.btn_cancel,
                            new DismissActivateListener(activity));
                    builder.setCancelable(false);
                    activity.confirmDialog = builder.show();
                    break;
                } else if (ValueUtil.isNotEmpty(AddActivity
                        .getExistingSerials(activity))
                        && AddActivity.getExistingSerials(activity).contains(
                                AddActivity.getTokenEntity(activity)
                                        .getSn())) {
                    AddActivity.getStorageHelper(activity).update(
                            AddActivity.getTokenEntity(activity));
                } else {
                    AddActivity.getStorageHelper(activity).insert(
                            AddActivity.getTokenEntity(activity));
                }
                AddActivity.postResultMessage(activity, "100",
                        R.string.act_active_success);
                break;
            default:
                if (AddActivity.isAlive(activity)) {
                    // A progress dialog is created when none exists, so the dismiss below always
                    // has one to act on.
                    if (AddActivity.getProgressDialog(activity) == null) {
                        AddActivity.setProgressDialog(activity,
                                ProgressDialog.show(activity, activity
                                        .getResources().getString(
                                                R.string.act_just_a_moment),
                                        activity.getResources().getString(
                                                R.string.act_verifying), true));
                    }
                    AddActivity.getProgressDialog(activity).dismiss();
                    activity.noticeDialogBuilder.setMessage(activity
                            .getResources().getString(message.arg1));
                    activity.noticeDialogBuilder.show();
                    break;
                } else {
                    // When the activity is no longer alive, no dialog is shown.
                    return;
                }
        }
    }
}
