package com.xys.libzxing.zxing.utils;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;

import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.xys.libzxing.zxing.activity.PhotoActivity;
import com.xys.libzxing.zxing.camera.CameraManager;
import com.xys.libzxing.zxing.decode.DecodeThread;
import com.xys.libzxing.zxing.decode.PhotoDecodeHandler;

import java.util.Map;

/**
 * Scan loop of the waybill photo screen. Creating it starts the preview and the decode thread.
 * Depending on Soldier.photoType the next frame is searched for a barcode or taken as the photo;
 * either way filesDir/bitmap.jpg holds the frame when handleDecode gets the waybill number (or
 * "" for a photo) and the bundle's "type" ("barcode" or "photo"). restart_preview asks for the
 * next frame.
 */
public final class PhotoActivityHandler extends CameraScanHandler {

    private final PhotoActivity activity;

    public PhotoActivityHandler(PhotoActivity activity, CameraManager cameraManager, int decodeMode) {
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
    public Handler newDecodeHandler(Map<DecodeHintType, Object> hints) {
        return new PhotoDecodeHandler(activity, this, hints);
    }

    @Override
    protected void onDecodeSucceeded(Message message) {
        String result = message.obj != null ? ((Result) message.obj).getText() : "";
        activity.handleDecode(result, message.getData());
    }
}
