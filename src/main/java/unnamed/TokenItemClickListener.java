/*
 * Handles a tap on a token row. It reads the name and token number from the row's views and looks
 * the token up in the store. It then shows an expired-token alert, or a one-time expire notice
 * whose OK button opens the generator, or opens the generator directly.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvenor.otp.activity.R;
import com.dorvenor.otp.activity.token.TokenActivity;

//单击某一动态口令的监听事件
public class TokenItemClickListener implements AdapterView.OnItemClickListener {

	final TokenActivity activity;
	
	public TokenItemClickListener(TokenActivity tokenActivity) {
		this.activity = tokenActivity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		TokenActivity.setTokenNameView(activity, (TextView) view.findViewById(R.id.name));
		String tokenName = TokenActivity.getTokenNameView(activity).getText().toString().trim();
		
		TokenActivity.setTokenNumView(activity, (TextView) view.findViewById(R.id.otp_token_no));
		String token = TokenActivity.getTokenNumView(activity).getText().toString().trim();
		
		String condition = "token='" + token + "'";
		final TokenItem tokenInfo = TokenActivity.getTokenStore(activity).findOne(condition);
		// If no record matches, a short toast is shown and the tap ends here.
		if (!ValueUtil.isNotNull(tokenInfo)) {
			Toast.makeText(activity, activity.getResources().getString(R.string.act_get_token_info_error),
					Toast.LENGTH_SHORT).show();
			return;
		}
		// Despite its name, ntpNowSeconds holds milliseconds: device time plus the server offset
		// in seconds times 1000.
		long ntpNowSeconds = System.currentTimeMillis() + 1000L * OtpHelper.getServerTimeOffset(activity);
		// The counter is read as an expiry time in seconds and scaled to milliseconds. The token
		// counts as expired once that is at or before the adjusted now; for example, counter 100
		// and now 100000 ms give 0, which triggers the alert.
		long creexpire = tokenInfo.getCounter() * 1000L;
		if (creexpire - ntpNowSeconds <= 0) {
		
			String infoStr = activity.getResources().getString(R.string.act_tkn_expire_replace_tip);			
			AlertHelper.showAlertDialog(activity, infoStr);
		} else {
			String infoStr = OtpHelper.getExpireNoticeOnce(activity, tokenInfo);
			if (ValueUtil.isNotBlank(infoStr)) {
				AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity).setTitle(R.string.act_important_notice)
						.setMessage(infoStr);
				alertBuilder.setPositiveButton(R.string.btn_OK, 
						new TokenExpireDialogListener(TokenItemClickListener.this, tokenInfo));
				alertBuilder.show();
			} else {			
				activity.openGenActivity(token, tokenName, tokenInfo.getType());
			}
		}
	}
	
	
	

}
