package unnamed;

import android.view.View;
import android.widget.CompoundButton;

import com.dorvenor.otp.activity.setting.SetUnLockActivity;

/**
 * Switches the custom lockout on the lockout settings screen. On shows the inputs filled with the
 * stored values (saving is left to the set button); off hides them and stores the default
 * lockout of 5 tries and 60 seconds.
 */
public class UnlockToggleListener implements CompoundButton.OnCheckedChangeListener {

  final SetUnLockActivity activity;

  public UnlockToggleListener(SetUnLockActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    OtpConfig otp = OtpHelper.getPwdErrorState(activity);
    if (isChecked) {
      SetUnLockActivity.getUnlockSetLayout(activity).setVisibility(View.VISIBLE);
      SetUnLockActivity.getLockButton(activity).setVisibility(View.VISIBLE);
      SetUnLockActivity.getUnlockTextLayout(activity).setVisibility(View.GONE);
      SetUnLockActivity.getOtpInput(activity).setText(otp.getPasswordLockLife() + "");
      SetUnLockActivity.getMaxTimeInput(activity).setText(otp.getPasswordRetry() + "");
      SetUnLockActivity.getMaxTimeInput(activity).setSelection(
          SetUnLockActivity.getMaxTimeInput(activity).getText().toString().length());
    } else {
      SetUnLockActivity.getUnlockSetLayout(activity).setVisibility(View.GONE);
      SetUnLockActivity.getLockButton(activity).setVisibility(View.GONE);
      SetUnLockActivity.getUnlockTextLayout(activity).setVisibility(View.VISIBLE);
      otp.setLockCustom(0);
      otp.setPasswordLockLife(60);
      otp.setPasswordRetry(5);
      otp.setPasswordCurrentRetry(5);
      SetUnLockActivity.getDao(activity).updateLockSettings(otp);
    }
  }
}
