/*
 * Long-press listener that asks the activity to copy its OTP to the clipboard. It returns true to
 * mark the long click as consumed.
 */
package unnamed;

import android.view.View;

import com.dorvenor.otp.activity.token.ChallengeTknLoginActivity;

public class ChallengeLongClickListener implements View.OnLongClickListener {
	
	final ChallengeTknLoginActivity activity;

	public ChallengeLongClickListener(ChallengeTknLoginActivity challengeTknLoginActivity) {
		this.activity = challengeTknLoginActivity;
	}

	@Override
	public boolean onLongClick(View view) {
		activity.copyOtpToClipboard();
		return true;
	}

}
