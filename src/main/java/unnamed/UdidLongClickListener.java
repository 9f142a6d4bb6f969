/*
 * A long press on any view this listener is set on runs the about screen's copyUdid.
 */
package unnamed;

import android.view.View;

import com.dorvenor.otp.activity.about.AboutAppActivity;

public class UdidLongClickListener implements View.OnLongClickListener {

	final AboutAppActivity activity;

	public UdidLongClickListener(AboutAppActivity aboutAppActivity) {
		this.activity = aboutAppActivity;
	}

	@Override
	public boolean onLongClick(View view) {
		activity.copyUdid();
		// Returning true marks the long press as consumed, so Android shows no context menu after
		// it.
		return true;
	}
}
