/*
 * Opens the first camera whose facing equals the lens type and picks the supported preview size
 * nearest in area to the display dimension. It sets NV21, the frame rate and, when asked,
 * continuous-video focus, then hands each preview frame to the analyser from the camera callback.
 * Frames are given no quadrant, so they are never turned. The library's LensEngine has release and
 * close, but this stub has neither, so the camera it opens is never released.
 */
package com.huawei.hms.mlsdk.common;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Stand-in for Huawei ML Kit (HMS mlsdk), which is not served here: runs a camera's preview on a
 * surface and streams every NV21 preview frame into an analyser (MLAnalyzer.obtainPicture).
 */
public class LensEngine {

    /** the camera facing away from the user (Camera.CameraInfo.CAMERA_FACING_BACK) */
    public static final int BACK_LENS = 0;

    private final MLAnalyzer<?> analyzer;
    private final int lensType;
    private final int displayWidth;
    private final int displayHeight;
    private final float fps;
    private final boolean automaticFocus;
    private Camera camera;

    private LensEngine(Creator c) {
        this.analyzer = c.analyzer;
        this.lensType = c.lensType;
        this.displayWidth = c.displayWidth;
        this.displayHeight = c.displayHeight;
        this.fps = c.fps;
        this.automaticFocus = c.automaticFocus;
    }

    public synchronized void run(SurfaceHolder holder) throws IOException {
        if (camera != null) {
            return;
        }
        camera = openCamera();
        if (camera == null) {
            throw new IOException("No camera for lens type " + lensType);
        }
        Camera.Parameters params = camera.getParameters();
        Camera.Size size = nearestSize(params.getSupportedPreviewSizes());
        if (size != null) {
            params.setPreviewSize(size.width, size.height);
        }
        params.setPreviewFormat(ImageFormat.NV21);
        if (fps > 0) {
            params.setPreviewFrameRate((int) fps);
        }
        List<String> focusModes = params.getSupportedFocusModes();
        if (automaticFocus && focusModes != null
                && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        }
        camera.setParameters(params);
        camera.setPreviewDisplay(holder);
        camera.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera cam) {
                Camera.Size s = cam.getParameters().getPreviewSize();
                MLFrame.Property property = new MLFrame.Property.Creator()
                        .setFormatType(ImageFormat.NV21)
                        .setWidth(s.width)
                        .setHeight(s.height)
                        .create();
                analyzer.obtainPicture(MLFrame.fromByteBuffer(ByteBuffer.wrap(data), property));
            }
        });
        camera.startPreview();
    }

    private Camera openCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == lensType) {
                return Camera.open(id);
            }
        }
        return null;
    }

    /** The supported preview size closest in area to the wanted display dimension. */
    private Camera.Size nearestSize(List<Camera.Size> sizes) {
        Camera.Size best = null;
        long want = (long) displayWidth * displayHeight;
        if (sizes != null) {
            for (Camera.Size s : sizes) {
                if (best == null || Math.abs((long) s.width * s.height - want)
                        < Math.abs((long) best.width * best.height - want)) {
                    best = s;
                }
            }
        }
        return best;
    }

    public static class Creator {
        private final MLAnalyzer<?> analyzer;
        private int lensType = BACK_LENS;
        private int displayWidth;
        private int displayHeight;
        private float fps;
        private boolean automaticFocus;

        public Creator(Context context, MLAnalyzer<?> analyzer) {
            this.analyzer = analyzer;
        }

        public Creator setLensType(int lensType) {
            this.lensType = lensType;
            return this;
        }

        public Creator applyDisplayDimension(int width, int height) {
            this.displayWidth = width;
            this.displayHeight = height;
            return this;
        }

        public Creator applyFps(float fps) {
            this.fps = fps;
            return this;
        }

        public Creator enableAutomaticFocus(boolean enable) {
            this.automaticFocus = enable;
            return this;
        }

        public LensEngine create() {
            return new LensEngine(this);
        }
    }
}
