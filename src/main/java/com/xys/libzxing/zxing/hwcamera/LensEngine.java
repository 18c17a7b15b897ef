package com.xys.libzxing.zxing.hwcamera;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.xys.libzxing.zxing.transactor.ImageTransactor;
import com.xys.libzxing.zxing.views.GraphicOverlay;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Camera source for the live-OCR screen: runs the back camera's preview, in portrait, on the
 * preview's surface and hands every NV21 frame to the frame transactor together with its size
 * and the overlay to draw on.
 */
public class LensEngine {

    private final CameraConfiguration configuration;
    private final GraphicOverlay overlay;
    private ImageTransactor transactor;
    private Camera camera;

    /** The activity is portrait, which is how the preview is turned. */
    public LensEngine(Activity activity, CameraConfiguration configuration, GraphicOverlay overlay) {
        this.configuration = configuration;
        this.overlay = overlay;
    }

    public synchronized void setMachineLearningFrameTransactor(ImageTransactor transactor) {
        if (this.transactor != null && this.transactor != transactor) {
            this.transactor.stop();
        }
        this.transactor = transactor;
    }

    /**
     * Opens the camera on the surface and starts the preview; does nothing while it runs.
     */
    synchronized void run(SurfaceHolder holder) throws IOException {
        if (camera != null) {
            return;
        }
        Camera theCamera = Camera.open();
        if (theCamera == null) {
            throw new IOException("No back-facing camera");
        }
        try {
            Camera.Parameters parameters = theCamera.getParameters();
            parameters.setPreviewFormat(ImageFormat.NV21);
            Camera.Size size = closestPreviewSize(parameters.getSupportedPreviewSizes());
            if (size != null) {
                parameters.setPreviewSize(size.width, size.height);
            }
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            theCamera.setParameters(parameters);
            theCamera.setDisplayOrientation(90);
            theCamera.setPreviewDisplay(holder);
        } catch (IOException | RuntimeException e) {
            theCamera.release();
            throw e;
        }
        final Camera.Size previewSize = theCamera.getParameters().getPreviewSize();
        configuration.setPreviewSize(previewSize.width, previewSize.height);
        // The overlay shows the frames upright, so its image is the frame turned on its side.
        overlay.setImageSize(previewSize.height, previewSize.width);
        theCamera.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                ImageTransactor theTransactor;
                synchronized (LensEngine.this) {
                    theTransactor = transactor;
                }
                if (theTransactor != null && data != null) {
                    theTransactor.process(ByteBuffer.wrap(data),
                            new FrameMetadata(previewSize.width, previewSize.height), overlay);
                }
            }
        });
        theCamera.startPreview();
        camera = theCamera;
    }

    private Camera.Size closestPreviewSize(List<Camera.Size> sizes) {
        if (sizes == null) {
            return null;
        }
        Camera.Size best = null;
        int bestDiff = Integer.MAX_VALUE;
        for (Camera.Size size : sizes) {
            int diff = Math.abs(size.width - configuration.getPreviewWidth())
                    + Math.abs(size.height - configuration.getPreviewHeight());
            if (diff < bestDiff) {
                best = size;
                bestDiff = diff;
            }
        }
        return best;
    }

    /**
     * Stops the preview and closes the camera; run() opens it again.
     */
    synchronized void stop() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Closes the camera and the transactor.
     */
    public void release() {
        stop();
        synchronized (this) {
            if (transactor != null) {
                transactor.stop();
                transactor = null;
            }
        }
    }
}
