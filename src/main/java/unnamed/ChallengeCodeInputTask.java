/*
 * Timer task that, when run, asks the input method service for the soft keyboard on the activity's
 * challenge code input view. It gets the manager through that view's own context, and flag 0
 * requests the keyboard with no extra show options.
 */
package unnamed;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.dorvenor.otp.activity.token.SetChallengeCodeActivity;

import java.util.TimerTask;

//在输入challenge code弹出的输入框里面智能自动弹出软键盘
public class ChallengeCodeInputTask extends TimerTask
{

    final SetChallengeCodeActivity activity;

	public ChallengeCodeInputTask(SetChallengeCodeActivity setChallengeCodeActivity) {
		this.activity = setChallengeCodeActivity;
	}

	@Override
    public void run() {
        InputMethodManager inputManager = (InputMethodManager)SetChallengeCodeActivity
        		.getChallengeCodeInput(activity)
        		.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(SetChallengeCodeActivity.getChallengeCodeInput(activity),0);
    }
}
