package com.xys.libzxing.zxing.decode;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.xys.libzxing.zxing.activity.SpeedActivity;
import com.xys.libzxing.zxing.utils.CameraScanHandler;
import com.zenvitor.Soldier;

import java.util.Map;

import cn.xtgyl.soldier.R;

/**
 * Decode-thread handler of the fast in-stock screen: one frame gives the waybill and the mobile.
 * With Soldier.iScanTip == 1 it reads the barcode in the crop rectangle and then the mobile in the
 * same area, and answers decode_succeeded with data "no" and "phone" ("" when no mobile was
 * read), or decode_failed. Otherwise it only reads the mobile: ocr_succeeded (obj = mobile) or
 * ocr_failed.
 */
public class SpeedDecodeHandler extends DecodeHandler {

    private final SpeedActivity activity;

    public SpeedDecodeHandler(SpeedActivity activity, CameraScanHandler host, Map<DecodeHintType, Object> hints) {
        super(host, hints);
        this.activity = activity;
    }

    @Override
    protected void decode(byte[] data, int width, int height) {
        Handler handler = getResultHandler();
        Result rawResult = null;
        if (Soldier.iScanTip == 1) {
            rawResult = decodeBarcode(data, width, height);
            if (rawResult == null) {
                Message.obtain(handler, R.id.decode_failed).sendToTarget();
                return;
            }
        }
        String phone = PhoneOcr.readPhone(activity, toPortraitBitmap(data, width, height, getCropRect()));
        if (rawResult != null) {
            Bundle bundle = new Bundle();
            bundle.putString("no", rawResult.getText());
            bundle.putString("phone", phone);
            Message message = Message.obtain(handler, R.id.decode_succeeded, rawResult);
            message.setData(bundle);
            message.sendToTarget();
        } else if (phone.isEmpty()) {
            Message.obtain(handler, R.id.ocr_failed).sendToTarget();
        } else {
            Message.obtain(handler, R.id.ocr_succeeded, phone).sendToTarget();
        }
    }
}
