/*
 * Shows prepared text: if HandActiveActivity is still alive, it closes the progress dialog and
 * shows the text in the notice dialog; otherwise it does nothing.
 */
package unnamed;

import com.dorvenor.otp.activity.add.HandActiveActivity;

public class ShowMessageRunnable implements Runnable {
    final HandActiveActivity activity;
    final String message;

    public ShowMessageRunnable(HandActiveActivity handActiveActivity,
            String text) {
        activity = handActiveActivity;
        message = text;
    }

    public void run() {
        if (HandActiveActivity.isAlive(activity)) {
            HandActiveActivity.getProgressDialog(activity).dismiss();
            activity.noticeDialogBuilder.setMessage(message);
            activity.noticeDialogBuilder.show();
        }
    }
}
