/*
 * Relays a camera auto-focus result to a handler as a delayed message whose what is the configured
 * id and whose obj is the boxed success flag; setHandler must be called before each focus request
 * for a message to be sent.
 */
package unnamed;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * Forwards the auto-focus result to the registered handler once.
 */
final class AutoFocusCallback implements Camera.AutoFocusCallback {

    private static final String TAG = AutoFocusCallback.class.getSimpleName();

    private Handler handler;
    private int messageId;

    void setHandler(Handler handler, int messageId) {
        this.handler = handler;
        this.messageId = messageId;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        if (handler != null) {
            Message message = handler.obtainMessage(messageId, success);
            // Deliver the focus result after 1.5 seconds.
            handler.sendMessageDelayed(message, 1500L);
            // Clearing the handler makes each setHandler call good for one delivery; later
            // callbacks only log.
            handler = null;
        } else {
            Log.d(TAG, "Got auto-focus callback, but no handler for it");
        }
    }

}
