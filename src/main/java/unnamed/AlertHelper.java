/*
 * Shows a modal alert with a fixed tip title, the alert icon and an OK button that only closes it;
 * appending "" turns a null msg into "null".
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;

import com.dorvenor.otp.activity.R;

public class AlertHelper {
	public static void showAlertDialog(Context context,String msg) {
		new AlertDialog.Builder(context)
                .setTitle(R.string.act_tip)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(msg + "")
                .setPositiveButton(R.string.btn_OK,
                        null)
                .create()
                .show();
	}
}
