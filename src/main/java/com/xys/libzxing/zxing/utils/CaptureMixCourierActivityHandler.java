package com.xys.libzxing.zxing.utils;

import android.graphics.Rect;
import android.os.Message;
import android.view.View;

import com.google.zxing.Result;
import com.xys.libzxing.zxing.activity.CaptureMixCourierActivity;
import com.xys.libzxing.zxing.camera.CameraManager;
import com.xys.libzxing.zxing.decode.MixCourierDecodeThread;
import com.zenvitor.Soldier;

import cn.xtgyl.soldier.R;

/**
 * Scan loop of the courier in-stock screen. Creating it starts the preview and the decode thread,
 * which reads the waybill and then the recipient's mobile while Soldier.iScanTip is 1, and only
 * the mobile otherwise. A waybill alone goes to handleDecode and switches to mobile reading; a
 * mobile (with the waybill of the same frame, if any) goes to handleOcr. restart_preview goes
 * back to waybill scanning, scan_mobile and scan_mobile_on to mobile reading, scan_mobile_over
 * stops the reading until the next restart_preview. Tip and icon follow the mode.
 */
public final class CaptureMixCourierActivityHandler extends CameraScanHandler {

    private final CaptureMixCourierActivity activity;

    public CaptureMixCourierActivityHandler(CaptureMixCourierActivity activity, CameraManager cameraManager, int decodeMode) {
        super(cameraManager);
        this.activity = activity;
        MixCourierDecodeThread decodeThread = new MixCourierDecodeThread(activity, decodeMode);
        decodeThread.start();
        startDecoding(decodeThread, decodeThread.getHandler());
    }

    @Override
    public Rect getCropRect() {
        return activity.getCropRect();
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == R.id.restart_preview) {
            Soldier.iScanTip = 1;
            activity.setScanTip("扫描运单号");
            activity.getOcrPreviewe().setVisibility(View.GONE);
            activity.getMobileScan().setImageResource(R.drawable.mobile_scan);
            restartPreviewAndDecode();
        } else if (message.what == R.id.ocr_succeeded) {
            succeeded(message);
        } else if (message.what == R.id.scan_mobile) {
            Soldier.iScanTip = 2;
            activity.setScanTip("扫描手机号");
            activity.getOcrPreviewe().setVisibility(View.GONE);
            activity.getMobileScan().setImageResource(R.drawable.mobile_scan_on);
            restartPreviewAndDecode();
        } else if (message.what == R.id.scan_mobile_on) {
            Soldier.iScanTip = 2;
            activity.setScanTip("扫描手机号");
            activity.getMobileScan().setImageResource(R.drawable.mobile_scan_on);
            restartPreviewAndDecode();
        } else if (message.what == R.id.scan_mobile_over) {
            activity.setScanTip("点扫描框重扫");
            pauseDecoding();
        } else {
            super.handleMessage(message);
        }
    }

    @Override
    protected void onDecodeSucceeded(Message message) {
        if (message.what == R.id.ocr_succeeded) {
            activity.handleOcr((String) message.obj, message.getData());
            activity.setScanTip("点扫描框重扫");
            activity.getMobileScan().setImageResource(R.drawable.mobile_scan);
        } else {
            Soldier.iScanTip = 2;
            activity.handleDecode((Result) message.obj, message.getData());
        }
    }
}
