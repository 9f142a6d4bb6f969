package unnamed;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.List;

/**
 * The one camera of the scanner: opens android.hardware.Camera on the preview surface, runs the
 * preview, hands single preview frames and auto-focus results to handlers, and gives the framing
 * rect that the viewfinder draws and the decoder crops to.
 */
public final class CameraManager {

    private static CameraManager cameraManager;

    private final Context context;
    private final PreviewFrameCallback previewCallback = new PreviewFrameCallback();
    private final AutoFocusCallback autoFocusCallback = new AutoFocusCallback();
    private Camera camera;
    private Point screenResolution;
    private Point cameraResolution;
    private Rect framingRect;
    private boolean previewing;

    private CameraManager(Context context) {
        this.context = context;
    }

    /**
     * Only the first call creates the manager; later calls keep it.
     */
    public static void init(Context context) {
        if (cameraManager == null) {
            cameraManager = new CameraManager(context);
        }
    }

    public static CameraManager getInstance() {
        return cameraManager;
    }

    /**
     * Opens the camera on the surface and sets the preview size nearest the screen. A portrait
     * screen shows the (landscape) preview turned by 90 degrees.
     */
    public void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            camera = Camera.open();
            if (camera == null) {
                throw new IOException();
            }
            camera.setPreviewDisplay(holder);
            WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            screenResolution = new Point();
            manager.getDefaultDisplay().getSize(screenResolution);
            int longSide = Math.max(screenResolution.x, screenResolution.y);
            int shortSide = Math.min(screenResolution.x, screenResolution.y);
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size best = parameters.getPreviewSize();
            List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
            if (sizes != null) {
                for (Camera.Size size : sizes) {
                    if (Math.abs(size.width - longSide) + Math.abs(size.height - shortSide)
                            < Math.abs(best.width - longSide) + Math.abs(best.height - shortSide)) {
                        best = size;
                    }
                }
            }
            cameraResolution = new Point(best.width, best.height);
            parameters.setPreviewSize(best.width, best.height);
            camera.setParameters(parameters);
            if (isPortrait()) {
                camera.setDisplayOrientation(90);
            }
        }
    }

    public void closeDriver() {
        if (camera != null) {
            camera.release();
            camera = null;
            previewing = false;
        }
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewCallback.setHandler(null, 0);
            autoFocusCallback.setHandler(null, 0);
            previewing = false;
        }
    }

    /**
     * The next preview frame goes to the handler as message.obj, with the frame's width and height
     * in arg1 and arg2.
     */
    public void requestPreviewFrame(Handler handler, int messageId) {
        if (camera != null && previewing) {
            previewCallback.setHandler(handler, messageId);
            camera.setOneShotPreviewCallback(previewCallback);
        }
    }

    public void requestAutoFocus(Handler handler, int messageId) {
        if (camera != null && previewing) {
            autoFocusCallback.setHandler(handler, messageId);
            camera.autoFocus(autoFocusCallback);
        }
    }

    /**
     * A centred square of three quarters of the screen's short side, in screen pixels; null until
     * the camera is open.
     */
    public Rect getFramingRect() {
        if (framingRect == null) {
            if (camera == null) {
                return null;
            }
            int side = Math.min(screenResolution.x, screenResolution.y) * 3 / 4;
            int left = (screenResolution.x - side) / 2;
            int top = (screenResolution.y - side) / 2;
            framingRect = new Rect(left, top, left + side, top + side);
        }
        return framingRect;
    }

    /**
     * The part of a preview frame that lies inside the framing rect, as grey levels.
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        Rect frame = getFramingRect();
        Rect rect;
        if (isPortrait()) {
            // The frame's x axis runs along the screen's y axis.
            rect = new Rect(frame.top * width / screenResolution.y,
                    frame.left * height / screenResolution.x,
                    frame.bottom * width / screenResolution.y,
                    frame.right * height / screenResolution.x);
        } else {
            rect = new Rect(frame.left * width / screenResolution.x,
                    frame.top * height / screenResolution.y,
                    frame.right * width / screenResolution.x,
                    frame.bottom * height / screenResolution.y);
        }
        return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top,
                rect.width(), rect.height(), false);
    }

    private boolean isPortrait() {
        return screenResolution.x < screenResolution.y;
    }

    /**
     * Passes one preview frame to the registered handler, then forgets the handler.
     */
    private final class PreviewFrameCallback implements Camera.PreviewCallback {
        private Handler handler;
        private int messageId;

        void setHandler(Handler handler, int messageId) {
            this.handler = handler;
            this.messageId = messageId;
        }

        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            if (handler != null) {
                handler.obtainMessage(messageId, cameraResolution.x, cameraResolution.y, data)
                        .sendToTarget();
                handler = null;
            }
        }
    }
}
