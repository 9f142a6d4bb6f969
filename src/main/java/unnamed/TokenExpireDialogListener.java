package unnamed;

import android.content.DialogInterface;

class TokenExpireDialogListener implements DialogInterface.OnClickListener {
	
		final TokenItemClickListener outer;
		final TokenItem token;
		
		TokenExpireDialogListener(TokenItemClickListener tokenClickListener, TokenItem tk) {
			outer = tokenClickListener;
			token = tk;
		}
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			outer.activity.openGenActivity(token.getSn(), token.getName(), token.getType());
		}
	}
