package com.xys.libzxing.zxing.utils;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.xys.libzxing.zxing.activity.SpeedActivity;
import com.xys.libzxing.zxing.activity.SpeedMixActivity;
import com.xys.libzxing.zxing.camera.CameraManager;
import com.xys.libzxing.zxing.decode.DecodeThread;
import com.xys.libzxing.zxing.decode.SpeedDecodeHandler;
import com.xys.libzxing.zxing.decode.SpeedMixDecodeHandler;
import com.zenvitor.Soldier;

import java.util.Map;

import cn.xtgyl.soldier.R;

/**
 * Scan loop of the fast in-stock screens. Creating it starts the preview and the decode thread,
 * whose handler is SpeedMixDecodeHandler on SpeedMixActivity and SpeedDecodeHandler otherwise.
 * A frame read gives handleDecode one bundle with the waybill ("no") and the mobile ("phone").
 * restart_preview goes back to waybill scanning; scan_mobile and scan_mobile_on switch to reading
 * the mobile only, which is then handed over with the last waybill read; scan_mobile_over stops
 * the reading until the next restart_preview.
 */
public final class SpeedActivityHandler extends CameraScanHandler {

    private final SpeedActivity activity;
    private String lastNo = "";

    public SpeedActivityHandler(SpeedActivity activity, CameraManager cameraManager, int decodeMode) {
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
        if (activity instanceof SpeedMixActivity) {
            return new SpeedMixDecodeHandler((SpeedMixActivity) activity, hints);
        }
        return new SpeedDecodeHandler(activity, this, hints);
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == R.id.restart_preview) {
            Soldier.iScanTip = 1;
            restartPreviewAndDecode();
        } else if (message.what == R.id.scan_mobile || message.what == R.id.scan_mobile_on) {
            Soldier.iScanTip = 2;
            restartPreviewAndDecode();
        } else if (message.what == R.id.scan_mobile_over) {
            pauseDecoding();
        } else if (message.what == R.id.ocr_succeeded) {
            Bundle bundle = message.getData();
            bundle.putString("no", bundle.getString("no", lastNo));
            bundle.putString("phone", (String) message.obj);
            succeeded(message);
        } else {
            super.handleMessage(message);
        }
    }

    @Override
    protected void onDecodeSucceeded(Message message) {
        Bundle bundle = message.getData();
        if (!bundle.containsKey("no")) { // SpeedMixDecodeHandler's waybill read without a mobile
            bundle.putString("no", ((Result) message.obj).getText());
            bundle.putString("phone", "");
        }
        lastNo = bundle.getString("no", "");
        activity.handleDecode(bundle);
    }
}
