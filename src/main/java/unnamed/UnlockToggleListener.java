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
    OtpConfig errorState = OtpHelper.getPwdErrorState(activity);
    if (isChecked) {
      SetUnLockActivity.getUnlockSetLayout(activity).setVisibility(View.VISIBLE);
      SetUnLockActivity.getLockButton(activity).setVisibility(View.VISIBLE);
      SetUnLockActivity.getUnlockTextLayout(activity).setVisibility(View.GONE);
      SetUnLockActivity.getLockSecondsInput(activity).setText(errorState.getPasswordLockLife() + "");
      SetUnLockActivity.getMaxTimesInput(activity).setText(errorState.getPasswordRetry() + "");
      SetUnLockActivity.getMaxTimesInput(activity).setSelection(
          SetUnLockActivity.getMaxTimesInput(activity).getText().toString().length());
    } else {
      SetUnLockActivity.getUnlockSetLayout(activity).setVisibility(View.GONE);
      SetUnLockActivity.getLockButton(activity).setVisibility(View.GONE);
      SetUnLockActivity.getUnlockTextLayout(activity).setVisibility(View.VISIBLE);
      errorState.setLockCustom(0);
      errorState.setPasswordLockLife(60);
      errorState.setPasswordRetry(5);
      errorState.setPasswordCurrentRetry(5);
      SetUnLockActivity.getDao(activity).updateLockSettings(errorState);
    }
  }
}
