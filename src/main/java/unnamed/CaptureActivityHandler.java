/*
 * Runs a decode loop for camera preview frames. The camera hands a frame to a handler on a
 * background looper, which decodes it and posts success or failure back to this handler. A failure
 * asks for the next frame; a success passes the result and a thumbnail to the activity and asks
 * for no more frames. The state field gates refocusing and the first frame request, and decode
 * never reads or writes it. quitSynchronously ends the loop.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.dorvenor.otp.activity.add.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.common.HybridBinarizer;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Drives the scan: preview frames are decoded on a separate thread; a decoded code goes to
 * CaptureActivity.handleDecode, a frame without one asks the camera for the next frame. Auto-focus
 * is requested again after each focus result while scanning.
 */
public final class CaptureActivityHandler extends Handler {

    /**
     * The what codes: DECODE is sent to the decode thread's handler, and the other three come back
     * to this handler.
     */
    private static final int DECODE = 1;
    private static final int DECODE_SUCCEEDED = 2;
    private static final int DECODE_FAILED = 3;
    private static final int AUTO_FOCUS = 4;

    /**
     * PREVIEW means a frame is awaited, SUCCESS that a result was delivered (also the starting
     * value), and DONE that the handler has quit.
     */
    private static final int STATE_PREVIEW = 0;
    private static final int STATE_SUCCESS = 1;
    private static final int STATE_DONE = 2;

    private final CaptureActivity activity;
    private final HandlerThread decodeThread;
    private final Handler decodeHandler;
    /**
     * Used only on the decode thread once the constructor has set its hints, and reset after every
     * frame.
     */
    private final MultiFormatReader multiFormatReader = new MultiFormatReader();
    private int state;

    /**
     * No formats means QR codes only; a null character set leaves the choice to the reader.
     */
    public CaptureActivityHandler(CaptureActivity activity, Vector decodeFormats, String characterSet) {
        this.activity = activity;
        if (decodeFormats == null || decodeFormats.isEmpty()) {
            decodeFormats = new Vector<BarcodeFormat>();
            decodeFormats.add(BarcodeFormat.QR_CODE);
        }
        Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        final CaptureActivity target = activity;
        // Candidate points are passed to the viewfinder as they are found, and this call runs on
        // the decode thread.
        hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, new ResultPointCallback() {
            @Override
            public void foundPossibleResultPoint(ResultPoint point) {
                target.getViewfinderView().addResultPoint(point);
            }
        });
        multiFormatReader.setHints(hints);

        decodeThread = new HandlerThread("decode");
        decodeThread.start();
        // Frame bytes arrive in obj, with the width in arg1 and the height in arg2; any other what
        // code is consumed and ignored.
        decodeHandler = new Handler(decodeThread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                if (message.what == DECODE) {
                    decode((byte[]) message.obj, message.arg1, message.arg2);
                }
                return true;
            }
        });

        // Set to SUCCESS because restartPreviewAndDecode acts only in that state, so the first
        // frame and focus requests are issued.
        state = STATE_SUCCESS;
        CameraManager.getInstance().startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case AUTO_FOCUS:
                // Focus again as long as no code has been found.
                if (state == STATE_PREVIEW) {
                    CameraManager.getInstance().requestAutoFocus(this, AUTO_FOCUS);
                }
                break;
            case DECODE_SUCCEEDED:
                // Leaving PREVIEW stops the auto-focus loop, and no new frame is requested here,
                // so decoding pauses after a hit.
                state = STATE_SUCCESS;
                Object[] decoded = (Object[]) message.obj;
                activity.handleDecode((Result) decoded[0], (Bitmap) decoded[1]);
                break;
            case DECODE_FAILED:
                // Another frame is requested after every miss, which keeps the loop going.
                state = STATE_PREVIEW;
                CameraManager.getInstance().requestPreviewFrame(decodeHandler, DECODE);
                break;
            default:
                break;
        }
    }

    /**
     * Stops the preview and the decode thread; results still queued are dropped.
     */
    public void quitSynchronously() {
        // DONE is set first so a late AUTO_FOCUS message no longer asks the camera to focus.
        state = STATE_DONE;
        CameraManager.getInstance().stopPreview();
        decodeThread.quit();
        try {
            // Waits at most half a second so a frame still being decoded can post its result,
            // which the two removals below then drop.
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            // Carry on: the thread ends by itself.
        }
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
    }

    private void restartPreviewAndDecode() {
        if (state == STATE_SUCCESS) {
            state = STATE_PREVIEW;
            CameraManager.getInstance().requestPreviewFrame(decodeHandler, DECODE);
            CameraManager.getInstance().requestAutoFocus(this, AUTO_FOCUS);
            activity.drawViewfinder();
        }
    }

    /**
     * Runs on the decode thread.
     */
    private void decode(byte[] data, int width, int height) {
        PlanarYUVLuminanceSource source = CameraManager.getInstance().buildLuminanceSource(data, width, height);
        Result result = null;
        try {
            result = multiFormatReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException re) {
            // No code in this frame.
        } finally {
            // Reset in finally so a frame that fails leaves no reader state for the next one.
            multiFormatReader.reset();
        }
        if (result != null) {
            // The thumbnail is built only on success, from the same luminance source that was
            // decoded.
            Bitmap barcode = Bitmap.createBitmap(source.renderThumbnail(), source.getThumbnailWidth(),
                    source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
            obtainMessage(DECODE_SUCCEEDED, new Object[] {result, barcode}).sendToTarget();
        } else {
            obtainMessage(DECODE_FAILED).sendToTarget();
        }
    }
}
