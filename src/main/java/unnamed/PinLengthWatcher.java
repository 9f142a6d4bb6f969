package unnamed;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Toast;

import com.dorvenor.otp.activity.R;

/**
 * Keeps a PIN field at 32 characters at most, the upper bound the PIN checks use; longer text is
 * cut back and the PIN length tip is shown.
 */
public class PinLengthWatcher implements TextWatcher {

  final EditText editText;
  final Context context;

  public PinLengthWatcher(EditText editText, Context context) {
    this.editText = editText;
    this.context = context;
  }

  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  public void onTextChanged(CharSequence s, int start, int before, int count) {
  }

  public void afterTextChanged(Editable s) {
    if (s.length() > 32) {
      s.delete(32, s.length());
      Toast.makeText(context, context.getResources().getString(R.string.act_pin_length_tip),
          Toast.LENGTH_SHORT).show();
    }
  }
}
