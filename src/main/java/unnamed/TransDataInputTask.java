/*
 * Timer task that, when run, shows the soft keyboard for the activity's transaction data input
 * view. It gets the InputMethodManager through that view's context and passes flag 0, meaning no
 * extra show options.
 */
package unnamed;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.dorvenor.otp.activity.token.SetTransDataActivity;

import java.util.TimerTask;

//在输入交易数据弹出的输入框里面智能自动弹出软键盘
public class TransDataInputTask extends TimerTask
{

    final SetTransDataActivity activity;

	public TransDataInputTask(SetTransDataActivity setTransDataActivity) {
		this.activity = setTransDataActivity;
	}

	@Override
    public void run() {
        InputMethodManager inputManager = (InputMethodManager)SetTransDataActivity
        		.getTransDataInput(activity)
        		.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(SetTransDataActivity.getTransDataInput(activity),0);
    }
}
