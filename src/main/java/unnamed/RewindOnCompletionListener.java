/*
 * When playback finishes, the player is rewound to position 0, so a later start plays from the
 * beginning.
 */
package unnamed;

import android.media.MediaPlayer;

import com.dorvenor.otp.activity.add.CaptureActivity;

public class RewindOnCompletionListener implements
        android.media.MediaPlayer.OnCompletionListener {
    final CaptureActivity activity;

    public RewindOnCompletionListener(CaptureActivity captureActivity) {
        activity = captureActivity;
    }

    public void onCompletion(MediaPlayer player) {
        player.seekTo(0);
    }
}
