/*
 * Long-press listener that has the activity copy its OTP to the clipboard. It returns true to
 * consume the long click.
 */
package unnamed;

import android.view.View;

import com.dorvenor.otp.activity.token.HotpGenActivity;

public class HotpLongClickListener implements View.OnLongClickListener {
	
	final HotpGenActivity activity;

	public HotpLongClickListener(HotpGenActivity hotpGenActivity) {
		this.activity = hotpGenActivity;
	}

	@Override
	public boolean onLongClick(View view) {
		activity.copyOtpToClipboard();
		return true;
	}

}
