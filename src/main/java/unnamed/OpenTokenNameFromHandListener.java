/*
 * OK button after a successful activation on HandActiveActivity: opens SetTokenNameActivity with
 * the serial as "tokenNum" and the pending type under "tkntype", then finishes HandActiveActivity
 * so it leaves the back stack.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.dorvenor.otp.activity.add.HandActiveActivity;
import com.dorvenor.otp.activity.add.SetTokenNameActivity;

public class OpenTokenNameFromHandListener implements
        android.content.DialogInterface.OnClickListener {
    final HandActiveActivity activity;

    public OpenTokenNameFromHandListener(HandActiveActivity handActiveActivity) {
        activity = handActiveActivity;
    }

    public void onClick(DialogInterface dialog, int which) {
        Bundle bundle = new Bundle();
        bundle.putString("tokenNum", HandActiveActivity.getTokenSerial(activity));
        // The type is turned into text through StringBuilder, so a numeric pending type of 2 is
        // sent as "2".
        bundle.putString("tkntype",
                (new StringBuilder()).append(
                        HandActiveActivity.getPendingType(activity)).toString());
        Intent intent = new Intent(activity,
                SetTokenNameActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
        activity.finish();
    }
}
