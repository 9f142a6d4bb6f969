/*
 * OK button of AddActivityHandler's case-100 success notice: opens SetTokenNameActivity with the
 * pending serial as "tokenNum" and the pending type as text under "tkntype", then finishes
 * AddActivity.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.dorvenor.otp.activity.add.AddActivity;
import com.dorvenor.otp.activity.add.SetTokenNameActivity;

class OpenTokenNameListener implements
        android.content.DialogInterface.OnClickListener {
    final AddActivityHandler handler;

    OpenTokenNameListener(AddActivityHandler addActivityHandler) {
        handler = addActivityHandler;
    }

    public void onClick(DialogInterface dialog, int which) {
        Bundle bundle = new Bundle();
        // Both values come from the pending fields that ActivateTokenThread and
        // OnlineActivateThread set before posting success, so they must be set before this click.
        bundle.putString("tokenNum", AddActivity.getPendingSerial(handler.activity));
        bundle.putString("tkntype",
                (new StringBuilder()).append(AddActivity.getPendingType(handler.activity))
                        .toString());
        Intent intent = new Intent(handler.activity,
                SetTokenNameActivity.class);
        intent.putExtras(bundle);
        handler.activity.startActivity(intent);
        handler.activity.finish();
    }
}
