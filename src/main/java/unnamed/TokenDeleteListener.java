/*
 * Confirm-button listener that deletes the given token number from the store, removes its saved
 * expire time and reloads the token list.
 */
package unnamed;

import android.content.DialogInterface;

import com.dorvenor.otp.activity.R;
import com.dorvenor.otp.activity.add.AddActivity;
import com.dorvenor.otp.activity.main.CustomMenuTabActivity;
import com.dorvenor.otp.activity.token.TokenActivity;

import java.util.List;

//确认删除动态口令
public class TokenDeleteListener implements DialogInterface.OnClickListener {

	final TokenActivity activity;
	
	final String tokenNum;
	
	public TokenDeleteListener(TokenActivity tokenActivity, String tokenNum) {
		this.activity = tokenActivity;
		this.tokenNum = tokenNum;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		
		TokenActivity.getTokenStore(activity).deleteByToken(tokenNum);
		activity.removeTokenExpireTime(tokenNum);
		// The serials are read before the reload. If none remain, the description shows the
		// no-token tip and both the tab and the active indicator return to index 0.
		List<String> tokenSerials = OtpHelper.getTokenSerials(activity);
		TokenActivity.reloadTokens(activity);
		
		if (!ValueUtil.isNotEmpty(tokenSerials)) {
			TokenActivity.getSelTokenDescView(activity).setText(activity.getResources()
					.getString(R.string.act_no_add_tkn_tip));
			CustomMenuTabActivity.selectTab(0);
			AddActivity.updateActiveIndicator(0);
		} 
	}

}
