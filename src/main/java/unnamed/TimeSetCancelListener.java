package unnamed;

import android.content.DialogInterface;

import com.dorvenor.otp.activity.setting.TimeSetOnlineNowActivity;

//取消事件
public class TimeSetCancelListener implements DialogInterface.OnCancelListener {

	final TimeSetOnlineNowActivity activity;
	
	public TimeSetCancelListener(TimeSetOnlineNowActivity timeSetOnlineNowActivity) {
		this.activity = timeSetOnlineNowActivity;
	}

	/**
	 * Cancelling triggers no further work; the dialog simply closes.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
	}

}
