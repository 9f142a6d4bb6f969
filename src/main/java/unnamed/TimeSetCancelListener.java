/*
 * Dialog cancel listener that keeps an activity reference and runs no code when the dialog is
 * cancelled.
 */
package unnamed;

import android.content.DialogInterface;

import android.app.Activity;

//取消事件
public class TimeSetCancelListener implements DialogInterface.OnCancelListener {

	final Activity activity;
	
	public TimeSetCancelListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
	}

}
