package com.xys.libzxing.zxing.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * Owns the back camera for the scan screens. It opens the camera on a surface, runs the preview in
 * portrait, and hands single preview frames to a decode handler on request: each request delivers
 * the next frame as message (what, width, height, NV21 bytes), with the frame still landscape and
 * uncropped, so the decoders rotate and crop it themselves.
 */
public class CameraManager {

    private static final String TAG = CameraManager.class.getSimpleName();

    /** Largest preview the decoders are given, in pixels. */
    private static final int MAX_PREVIEW_PIXELS = 1920 * 1080;

    private final Context context;
    private final PreviewCallback previewCallback = new PreviewCallback();
    private Camera camera;
    private Point cameraResolution;
    private boolean previewing;

    public CameraManager(Context context) {
        this.context = context;
    }

    /**
     * Opens the camera and starts nothing yet: the preview starts with startPreview(). After this
     * call getCameraResolution() gives the preview size.
     */
    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        Camera theCamera = camera;
        if (theCamera == null) {
            theCamera = Camera.open();
            if (theCamera == null) {
                throw new IOException("No back-facing camera");
            }
            camera = theCamera;
        }
        theCamera.setPreviewDisplay(holder);

        Camera.Parameters parameters = theCamera.getParameters();
        parameters.setPreviewFormat(ImageFormat.NV21);
        Camera.Size best = findBestPreviewSize(parameters.getSupportedPreviewSizes());
        if (best != null) {
            parameters.setPreviewSize(best.width, best.height);
        }
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        theCamera.setParameters(parameters);
        // The screens are portrait and the back camera's sensor is landscape.
        theCamera.setDisplayOrientation(90);

        Camera.Size size = theCamera.getParameters().getPreviewSize();
        cameraResolution = new Point(size.width, size.height);
        Log.i(TAG, "Preview size: " + cameraResolution);
    }

    /**
     * Among the supported sizes up to MAX_PREVIEW_PIXELS, the one whose shape is closest to the
     * screen's, the larger one on a tie.
     */
    private Camera.Size findBestPreviewSize(List<Camera.Size> sizes) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float screenRatio = (float) Math.max(metrics.widthPixels, metrics.heightPixels)
                / Math.max(1, Math.min(metrics.widthPixels, metrics.heightPixels));
        Camera.Size best = null;
        float bestDiff = Float.MAX_VALUE;
        for (Camera.Size size : sizes) {
            if (size.width * size.height > MAX_PREVIEW_PIXELS) {
                continue;
            }
            float ratio = (float) Math.max(size.width, size.height) / Math.min(size.width, size.height);
            float diff = Math.abs(ratio - screenRatio);
            if (best == null || diff < bestDiff - 0.01f
                    || (Math.abs(diff - bestDiff) <= 0.01f && size.width * size.height > best.width * best.height)) {
                best = size;
                bestDiff = diff;
            }
        }
        return best;
    }

    /**
     * Closes the camera. Safe to call when it was never opened.
     */
    public synchronized void closeDriver() {
        if (camera != null) {
            stopPreview();
            camera.release();
            camera = null;
        }
    }

    public synchronized boolean isOpen() {
        return camera != null;
    }

    public synchronized void startPreview() {
        Camera theCamera = camera;
        if (theCamera != null && !previewing) {
            theCamera.startPreview();
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewCallback.setHandler(null, 0);
            previewing = false;
        }
    }

    /**
     * Asks for one preview frame; it reaches handler as message what with arg1 = width, arg2 =
     * height and obj = the NV21 bytes. Does nothing unless the preview runs.
     */
    public synchronized void requestPreviewFrame(Handler handler, int what) {
        Camera theCamera = camera;
        if (theCamera != null && previewing) {
            previewCallback.setHandler(handler, what);
            theCamera.setOneShotPreviewCallback(previewCallback);
        }
    }

    /**
     * The preview size in the sensor's landscape layout (x is the long side).
     */
    public Point getCameraResolution() {
        return cameraResolution;
    }

    /**
     * The preview size as a new object on every call (callers swap its fields in place), or null
     * while the camera is closed.
     */
    public synchronized Camera.Size getPreviewSize() {
        if (camera == null || cameraResolution == null) {
            return null;
        }
        return camera.new Size(cameraResolution.x, cameraResolution.y);
    }

    public synchronized Camera getCamera() {
        return camera;
    }

    /**
     * Torch on or off, where the camera has one.
     */
    public synchronized void setFlashLight(boolean on) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        List<String> flashModes = parameters.getSupportedFlashModes();
        String mode = on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
        if (flashModes != null && flashModes.contains(mode)) {
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
        }
    }

    /** Sends the next frame to the handler set by the last request, once. */
    private final class PreviewCallback implements Camera.PreviewCallback {
        private Handler previewHandler;
        private int previewMessage;

        void setHandler(Handler previewHandler, int previewMessage) {
            this.previewHandler = previewHandler;
            this.previewMessage = previewMessage;
        }

        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            Point resolution = cameraResolution;
            Handler thePreviewHandler = previewHandler;
            if (resolution != null && thePreviewHandler != null) {
                Message message = thePreviewHandler.obtainMessage(previewMessage, resolution.x, resolution.y, data);
                message.sendToTarget();
                previewHandler = null;
            } else {
                Log.d(TAG, "Got preview callback, but no handler or resolution available");
            }
        }
    }
}
