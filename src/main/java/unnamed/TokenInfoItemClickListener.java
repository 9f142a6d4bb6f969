/*
 * Handles a tap on a row of the token list. It reads the name and the token number from the row's
 * views and records those views on the activity. It then looks up the stored token and hands the
 * number, name and type to the activity to open the detail screen, or shows an error toast.
 */
package unnamed;

import android.database.DatabaseUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvenor.otp.activity.R;
import com.dorvenor.otp.activity.about.TokenInfoActivity;

//单击令牌信息列表中某一令牌，打开其详细信息
public class TokenInfoItemClickListener implements AdapterView.OnItemClickListener {

	final TokenInfoActivity activity;

	public TokenInfoItemClickListener(TokenInfoActivity tokenInfoActivity) {
		this.activity = tokenInfoActivity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Each tap replaces the views recorded on the activity with the tapped row's own views.
		TokenInfoActivity.setTitleText(activity, (TextView) view.findViewById(R.id.name));
		String tokenName = TokenInfoActivity.getTitleText(activity).getText().toString().trim();

		TokenInfoActivity.setInfoText(activity, (TextView) view.findViewById(R.id.otp_token_num));
		// Trimmed before the lookup, and escaped with sqlEscapeString when put into the query, so
		// a quote in the text stays inside the string literal.
		String tokenSerial = TokenInfoActivity.getInfoText(activity).getText().toString().trim();

		// The token number read from the row selects the stored record, whose type picks the
		// detail screen; with no match an error toast shows and nothing opens.
		TokenItem tokenInfo = TokenInfoActivity.getTokenManager(activity)
				.findOne("token=" + DatabaseUtils.sqlEscapeString(tokenSerial));
		if (!ValueUtil.isNotNull(tokenInfo)) {
			Toast.makeText(activity, activity.getResources().getString(R.string.act_get_token_info_error),
					Toast.LENGTH_SHORT).show();
			return;
		}
		activity.openTokenDetail(tokenSerial, tokenName, tokenInfo.getType());
	}
}
