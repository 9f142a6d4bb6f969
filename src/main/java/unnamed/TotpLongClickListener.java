/*
 * Long-press listener that calls the activity's copyOtp. It returns true so the long click is
 * consumed.
 */
package unnamed;

import android.view.View;

import com.dorvenor.otp.activity.token.TotpGenActivity;

public class TotpLongClickListener implements View.OnLongClickListener {
	
	final TotpGenActivity activity;

	public TotpLongClickListener(TotpGenActivity totpGenActivity) {
		this.activity = totpGenActivity;
	}

	@Override
	public boolean onLongClick(View view) {
		activity.copyOtp();
		return true;
	}
}
