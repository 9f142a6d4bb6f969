/*
 * Dialog button listener for the cancel choice. It keeps the TokenActivity reference and runs no
 * code on click, so the dialog simply closes.
 */
package unnamed;

import android.content.DialogInterface;

import com.dorvenor.otp.activity.token.TokenActivity;

//取消操作，不做处理
public class TokenCancelListener implements DialogInterface.OnClickListener {

	final TokenActivity activity;
	
	public TokenCancelListener(TokenActivity tokenActivity) {
		this.activity = tokenActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

	}

}
