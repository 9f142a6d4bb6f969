package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.dorvenor.otp.activity.add.SetActPwdActivity;
import com.dorvenor.otp.activity.add.SetTokenNameActivity;

/**
 * Opens the naming screen with the pending serial as "tokenNum" and the pending type as
 * "tkntype", then finishes the password screen.
 */
class OpenTokenNameFromPwdListener implements
        android.content.DialogInterface.OnClickListener {
    final SetPwdHandler handler;

    OpenTokenNameFromPwdListener(SetPwdHandler setPwdHandler) {
        handler = setPwdHandler;
    }

    public void onClick(DialogInterface dialog, int which) {
        Bundle bundle = new Bundle();
        bundle.putString("tokenNum", SetActPwdActivity.getPendingSerial(handler.activity));
        // The type is passed as text, matching the extras keys of the other naming paths.
        bundle.putString("tkntype", (new StringBuilder()).append(SetActPwdActivity.getPendingType(handler.activity)).toString());
        Intent intent = new Intent(handler.activity, SetTokenNameActivity.class);
        intent.putExtras(bundle);
        handler.activity.startActivity(intent);
        handler.activity.finish();
    }
}
