/*
 * Positive-button listener for the expire notice. After the user confirms, it opens the generator
 * through the item click listener's activity, using the token's serial, name and type.
 */
package unnamed;

import android.content.DialogInterface;

class TokenExpireDialogListener implements DialogInterface.OnClickListener {
	
		final TokenItemClickListener itemClickListener;
		final TokenItem token;
		
		TokenExpireDialogListener(TokenItemClickListener tokenClickListener, TokenItem token) {
			itemClickListener = tokenClickListener;
			this.token = token;
		}
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			itemClickListener.activity.openGenActivity(token.getSn(), token.getName(), token.getType());
		}
	}
