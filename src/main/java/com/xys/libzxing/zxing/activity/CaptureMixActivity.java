package com.xys.libzxing.zxing.activity;

import android.graphics.Rect;
import android.os.Handler;

import com.xys.libzxing.zxing.camera.CameraManager;

/**
 * 混合收寄: a partial screen. MySpeech, SelectMobile, ConfirmMobile and MixDecodeThread dispatch on
 * this name; nothing starts it. CaptureActivity's members, plus the camera members the decode thread
 * reads (no camera is opened here, so they stay empty).
 */
public class CaptureMixActivity extends CaptureActivity {
    private Handler handler = null;
    private CameraManager cameraManager = null;
    private Rect mCropRect = null;

    public Handler getHandler() {
        return handler;
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    public Rect getCropRect() {
        return mCropRect;
    }
}
