/*
 * OK button of AddActivityHandler's case-50 prompt: starts SetActPwdActivity with the scan result
 * in the "acmsg" extra. Unlike the naming listeners, it does not finish the add screen, which
 * stays running.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.dorvenor.otp.activity.add.AddActivity;
import com.dorvenor.otp.activity.add.SetActPwdActivity;

class OpenSetPwdListener implements
        android.content.DialogInterface.OnClickListener {
    final AddActivityHandler handler;

    OpenSetPwdListener(AddActivityHandler addActivityHandler) {
        handler = addActivityHandler;
    }

    public void onClick(DialogInterface dialog, int which) {
        Bundle bundle = new Bundle();
        bundle.putString("acmsg", AddActivity.getScanResult(handler.activity));
        Intent intent = new Intent(handler.activity,
                SetActPwdActivity.class);
        intent.putExtras(bundle);
        handler.activity.startActivity(intent);
    }
}
