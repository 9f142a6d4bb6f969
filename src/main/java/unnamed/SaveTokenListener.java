/*
 * OK button of AddActivityHandler's case-200 confirmation: saves the activity's token entity, by
 * update when its serial is already stored and by insert otherwise, then posts success code 100
 * with the success message.
 */
package unnamed;

import android.content.DialogInterface;

import com.dorvenor.otp.activity.R;
import com.dorvenor.otp.activity.add.AddActivity;

class SaveTokenListener implements
        android.content.DialogInterface.OnClickListener {
    final AddActivityHandler handler;

    SaveTokenListener(AddActivityHandler addActivityHandler) {
        handler = addActivityHandler;
    }

    public void onClick(DialogInterface dialog, int which) {
        // The list checked here is the one AddActivityHandler refreshed when it showed this
        // dialog.
        if (ValueUtil.isNotEmpty(AddActivity.getExistingSerials(handler.activity))
                && AddActivity.getExistingSerials(handler.activity).contains(
                        AddActivity.getTokenEntity(handler.activity).getSn()))
            AddActivity.getStorageHelper(handler.activity).update(AddActivity.getTokenEntity(handler.activity));
        else
            AddActivity.getStorageHelper(handler.activity).insert(AddActivity.getTokenEntity(handler.activity));
        AddActivity.postResultMessage(handler.activity, "100", R.string.act_active_success);
    }
}
