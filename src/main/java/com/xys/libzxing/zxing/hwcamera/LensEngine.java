package com.xys.libzxing.zxing.hwcamera;

import android.app.Activity;
import android.graphics.Point;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.xys.libzxing.zxing.camera.CameraManager;
import com.xys.libzxing.zxing.transactor.ImageTransactor;
import com.xys.libzxing.zxing.views.GraphicOverlay;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Camera source for the live-OCR screen: runs the back camera's preview, in portrait, on the
 * preview's surface and hands every NV21 frame to the frame transactor together with its size
 * and the overlay to draw on.
 */
public class LensEngine {

    private final CameraConfiguration configuration;
    private final GraphicOverlay overlay;
    private final CameraManager cameraManager;
    private ImageTransactor transactor;

    /** The activity is portrait, which is how the preview is turned. */
    public LensEngine(Activity activity, CameraConfiguration configuration, GraphicOverlay overlay) {
        this.configuration = configuration;
        this.overlay = overlay;
        cameraManager = new CameraManager(activity);
    }

    public CameraManager getCameraManager() {
        return cameraManager;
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
        if (cameraManager.isOpen()) {
            return;
        }
        try {
            cameraManager.openDriver(holder);
        } catch (IOException | RuntimeException e) {
            cameraManager.closeDriver();
            throw e;
        }
        final Point size = cameraManager.getCameraResolution();
        configuration.setPreviewSize(size.x, size.y);
        // The overlay shows the frames upright, so its image is the frame turned on its side.
        overlay.setImageSize(size.y, size.x);
        cameraManager.getCamera().setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                ImageTransactor theTransactor;
                synchronized (LensEngine.this) {
                    theTransactor = transactor;
                }
                if (theTransactor != null && data != null) {
                    theTransactor.process(ByteBuffer.wrap(data), new FrameMetadata(size.x, size.y), overlay);
                }
            }
        });
        cameraManager.startPreview();
    }

    /**
     * Stops the preview and closes the camera; run() opens it again.
     */
    synchronized void stop() {
        cameraManager.closeDriver();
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
