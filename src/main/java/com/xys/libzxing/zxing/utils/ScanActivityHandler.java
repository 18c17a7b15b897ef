package com.xys.libzxing.zxing.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Message;

import com.google.zxing.Result;
import com.xys.libzxing.zxing.camera.CameraManager;
import com.xys.libzxing.zxing.decode.DecodeThread;

import cn.xtgyl.soldier.R;

/**
 * Scan loop of a single-scan camera screen, which has no scan frame of its own: the whole preview
 * is searched, and the first barcode is handed back to the screen's caller as extra "result"
 * (with "width" and "height" of the searched area), the way return_scan_result ends the screen.
 */
public final class ScanActivityHandler extends CameraScanHandler {

    private final Activity activity;
    private final CameraManager cameraManager;

    public ScanActivityHandler(Activity activity, CameraManager cameraManager, int decodeMode) {
        super(cameraManager);
        this.activity = activity;
        this.cameraManager = cameraManager;
        DecodeThread decodeThread = new DecodeThread(this, decodeMode);
        decodeThread.start();
        startDecoding(decodeThread, decodeThread.getHandler());
    }

    @Override
    public Rect getCropRect() {
        Point resolution = cameraManager.getCameraResolution();
        return resolution == null ? null : new Rect(0, 0, resolution.y, resolution.x);
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == R.id.return_scan_result) {
            activity.setResult(Activity.RESULT_OK, (Intent) message.obj);
            activity.finish();
        } else {
            super.handleMessage(message);
        }
    }

    @Override
    protected void onDecodeSucceeded(Message message) {
        Rect area = getCropRect();
        Intent intent = new Intent();
        intent.putExtra("result", ((Result) message.obj).getText());
        intent.putExtra("width", area.width());
        intent.putExtra("height", area.height());
        Message.obtain(this, R.id.return_scan_result, intent).sendToTarget();
    }
}
