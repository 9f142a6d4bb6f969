/*
 * Long-press listener that has the activity copy its OTP to the clipboard. It returns true so the
 * long click counts as handled.
 */
package unnamed;

import android.view.View;

import com.dorvenor.otp.activity.token.CommonOTPActivity;

public class CommonOTPLongClickListener implements View.OnLongClickListener {
	
    final CommonOTPActivity activity;

	public CommonOTPLongClickListener(CommonOTPActivity commonOTPActivity) {
		this.activity = commonOTPActivity;
	}

	@Override
	public boolean onLongClick(View view) {
		activity.copyOtpToClipboard();
		return true;
	}

	

}
