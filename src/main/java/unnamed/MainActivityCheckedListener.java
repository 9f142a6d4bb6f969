/*
 * Stores the toggle's state as the password manager's root warning setting on every change: 1 when
 * checked, 2 when unchecked.
 */
package unnamed;

import android.widget.CompoundButton;

import com.dorvenor.otp.activity.main.MainActivity;

/**
 * Listener for main activity toggle state changes.
 */
public class MainActivityCheckedListener implements CompoundButton.OnCheckedChangeListener {

  final MainActivity activity;

  public MainActivityCheckedListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    // Only the values 1 and 2 are written from here.
    if (isChecked) {
      MainActivity.getPwdManager(activity).setRootWarnState(1);
    } else {
      MainActivity.getPwdManager(activity).setRootWarnState(2);
    }
  }
}
