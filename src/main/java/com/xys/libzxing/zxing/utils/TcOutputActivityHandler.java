package com.xys.libzxing.zxing.utils;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;

import com.google.zxing.Result;
import com.xys.libzxing.zxing.activity.TcOutputActivity;
import com.xys.libzxing.zxing.camera.CameraManager;
import com.xys.libzxing.zxing.decode.DecodeThread;

/**
 * Scan loop of the transfer-centre out-stock screen. Creating it starts the preview and the
 * decode thread; each barcode read within the screen's crop rectangle goes to handleDecode, and
 * restart_preview asks for the next one.
 */
public final class TcOutputActivityHandler extends CameraScanHandler {

    private final TcOutputActivity activity;

    public TcOutputActivityHandler(TcOutputActivity activity, CameraManager cameraManager, int decodeMode) {
        super(cameraManager);
        this.activity = activity;
        DecodeThread decodeThread = new DecodeThread(this, decodeMode);
        decodeThread.start();
        startDecoding(decodeThread, decodeThread.getHandler());
    }

    @Override
    public Rect getCropRect() {
        return activity.getCropRect();
    }

    @Override
    protected void onDecodeSucceeded(Message message) {
        Bundle bundle = message.getData();
        activity.handleDecode((Result) message.obj, bundle);
    }
}
