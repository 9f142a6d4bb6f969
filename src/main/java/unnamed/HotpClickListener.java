/*
 * Click listener that acts only while both the tick-enable and event-pending flags are set. It
 * then starts the countdown, reads the token number from the vpn_tkn_num view and loads that
 * token. It clears tick-enable, so repeat clicks do nothing until HotpHandler sets it again.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import com.dorvenor.otp.activity.R;
import com.dorvenor.otp.activity.token.HotpGenActivity;

public class HotpClickListener implements View.OnClickListener {
	
	final HotpGenActivity activity;

	public HotpClickListener(HotpGenActivity hotpGenActivity) {
		this.activity = hotpGenActivity;
	}

	@Override
	public void onClick(View view) {
		if (HotpGenActivity.isTickEnable(activity) && HotpGenActivity.isEventPending(activity)) {
			activity.startCountdown();
			HotpGenActivity.setTokenNumText(activity, (TextView) activity.findViewById(R.id.vpn_tkn_num));
			String tokenNum = HotpGenActivity.getTokenNumText(activity).getText().toString();
			HotpGenActivity.loadTokenFor(activity, tokenNum);
			HotpGenActivity.setTickEnable(activity, false);
		}

	}

}
