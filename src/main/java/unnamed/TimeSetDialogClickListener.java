/*
 * Dialog button listener that holds an activity reference; a click on any button runs no code.
 */
package unnamed;

import android.content.DialogInterface;

import android.app.Activity;

//dialog button点击事件
public class TimeSetDialogClickListener implements DialogInterface.OnClickListener {

	final Activity activity;
	
	public TimeSetDialogClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

	}

}
