/*
 * Visitor that saves an edited token to the store, shows a short success toast and reloads the
 * token list. The update runs before the reload, so the reloaded list includes the change.
 */
package unnamed;

import android.widget.Toast;

import com.dorvenor.otp.activity.R;
import com.dorvenor.otp.activity.token.TokenActivity;

public class TokenModifyCallback implements TokenVisitor {

	final TokenActivity activity;
	
	public TokenModifyCallback(TokenActivity tokenActivity) {
		this.activity = tokenActivity;	
	}

	@Override
	public void visit(TokenItem token) {
		TokenActivity.getTokenStore(activity).update(token);
		Toast.makeText(activity, activity.getResources().getString(R.string.act_modify_success), Toast.LENGTH_SHORT).show();
		TokenActivity.reloadTokens(activity);	
	}

}
