package unnamed;

import android.content.DialogInterface;

import com.dorvenor.otp.activity.setting.TimeSetOnlineNowActivity;

//dialog button点击事件
public class TimeSetDialogClickListener implements DialogInterface.OnClickListener {

	final TimeSetOnlineNowActivity activity;
	
	public TimeSetDialogClickListener(TimeSetOnlineNowActivity timeSetOnlineNowActivity) {
		this.activity = timeSetOnlineNowActivity;
	}

	/**
	 * No action on click beyond the dialog's own dismissal of the button press.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {

	}

}
