package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.dorvenor.otp.activity.add.AddActivity;
import com.dorvenor.otp.activity.add.SetTokenNameActivity;

/**
 * Opens SetTokenNameActivity with the pending serial and type. AddActivity is then finished, so
 * back does not return to it.
 */
class OpenTokenNameListener implements
        android.content.DialogInterface.OnClickListener {
    final AddActivityHandler handler;

    OpenTokenNameListener(AddActivityHandler addactivityhandler) {
        handler = addactivityhandler;
    }

    public void onClick(DialogInterface dialoginterface, int i) {
        Bundle bundle = new Bundle();
        bundle.putString("tokenNum", AddActivity.getPendingSerial(handler.activity));
        // The bundle carries the type as text, for example 1 becomes "1".
        bundle.putString("tkntype",
                (new StringBuilder()).append(AddActivity.getPendingType(handler.activity))
                        .toString());
        Intent intent2 = new Intent(handler.activity,
                SetTokenNameActivity.class);
        intent2.putExtras(bundle);
        handler.activity.startActivity(intent2);
        handler.activity.finish();
    }
}
