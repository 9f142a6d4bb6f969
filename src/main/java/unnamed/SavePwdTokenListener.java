/*
 * OK button of SetPwdHandler's case-200 confirmation: stores the token params, updating them when
 * their serial is already among the existing tokens and inserting them otherwise, then posts
 * success code 100 with the success message.
 */
package unnamed;

import android.content.DialogInterface;

import com.dorvenor.otp.activity.R;
import com.dorvenor.otp.activity.add.SetActPwdActivity;

class SavePwdTokenListener implements android.content.DialogInterface.OnClickListener {
    final SetPwdHandler handler;

    SavePwdTokenListener(SetPwdHandler setPwdHandler) {
        handler = setPwdHandler;
    }

    public void onClick(DialogInterface dialog, int which) {
        // The existing tokens checked here are the ones SetPwdHandler reloaded just before it
        // showed this confirmation.
        if (ValueUtil.isNotEmpty(SetActPwdActivity.getExistingTokens(handler.activity))
                && SetActPwdActivity.getExistingTokens(handler.activity).contains(SetActPwdActivity.getTokenParams(handler.activity).getSn())) {
            SetActPwdActivity.getTokenDatabase(handler.activity).update(SetActPwdActivity.getTokenParams(handler.activity));
        } else {
            SetActPwdActivity.getTokenDatabase(handler.activity).insert(SetActPwdActivity.getTokenParams(handler.activity));
        }
        SetActPwdActivity.postResultFor(handler.activity, "100", R.string.act_active_success);
    }
}
