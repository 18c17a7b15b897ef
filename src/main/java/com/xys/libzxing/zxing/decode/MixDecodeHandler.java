package com.xys.libzxing.zxing.decode;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.xys.libzxing.zxing.activity.CaptureMixActivity;
import com.zenvitor.Soldier;

import java.util.Map;

import cn.xtgyl.soldier.R;

/**
 * Decode-thread handler of the barcode + mobile scan-in screen. With Soldier.iScanTip == 1 it
 * reads a waybill barcode in the crop rectangle and then a mobile number in the same area: both
 * go back as ocr_succeeded (obj = mobile, data "no" and "name"), the waybill alone as
 * decode_succeeded, and a frame without a waybill as decode_failed. Otherwise it only reads the
 * mobile: ocr_succeeded or ocr_failed.
 */
public class MixDecodeHandler extends DecodeHandler {

    private final CaptureMixActivity activity;

    public MixDecodeHandler(CaptureMixActivity activity, Map<DecodeHintType, Object> hints) {
        super(null, hints);
        this.activity = activity;
    }

    @Override
    protected Rect getCropRect() {
        return activity.getCropRect();
    }

    @Override
    protected Handler getResultHandler() {
        return activity.getHandler();
    }

    @Override
    protected void decode(byte[] data, int width, int height) {
        Handler handler = getResultHandler();
        if (handler == null) {
            return;
        }
        Result rawResult = null;
        if (Soldier.iScanTip == 1) {
            rawResult = decodeBarcode(data, width, height);
            if (rawResult == null || !Soldier.isRecipientNo(rawResult.getText())) {
                Message.obtain(handler, R.id.decode_failed).sendToTarget();
                return;
            }
        }
        Rect crop = getCropRect();
        Bitmap label = crop == null ? null : toPortraitBitmap(data, width, height, crop);
        String phone = PhoneOcr.readPhone(activity, label);
        if (phone.isEmpty()) {
            Message.obtain(handler, rawResult != null ? R.id.decode_succeeded : R.id.ocr_failed, rawResult).sendToTarget();
        } else {
            Bundle bundle = new Bundle();
            if (rawResult != null) {
                bundle.putString("no", rawResult.getText());
            }
            bundle.putString("name", "");
            Message message = Message.obtain(handler, R.id.ocr_succeeded, phone);
            message.setData(bundle);
            message.sendToTarget();
        }
    }
}
