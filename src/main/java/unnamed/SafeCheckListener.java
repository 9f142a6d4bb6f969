/*
 * Copies a checkbox's state into the owning SafeDialog's safeEnabled flag, which that dialog reads
 * when its set-question button is pressed.
 */
package unnamed;

import android.widget.CompoundButton;

class SafeCheckListener implements CompoundButton.OnCheckedChangeListener {
    final SafeDialog dialog;

    SafeCheckListener(SafeDialog safeDialog) {
        dialog = safeDialog;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            dialog.safeEnabled = true;
        } else {
            dialog.safeEnabled = false;
        }
    }
}
