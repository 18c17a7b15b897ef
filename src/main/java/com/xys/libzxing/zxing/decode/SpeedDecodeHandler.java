package com.xys.libzxing.zxing.decode;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.xys.libzxing.zxing.activity.SpeedActivity;
import com.xys.libzxing.zxing.utils.CameraScanHandler;
import com.zenvitor.Soldier;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

import cn.xtgyl.soldier.R;

/**
 * Decode-thread handler of the fast in-stock screen: one frame gives the waybill and the mobile.
 * With Soldier.iScanTip == 1 it reads the barcode in the crop rectangle and then the mobile in the
 * same area, and answers decode_succeeded with data "no" and "phone" ("" when no mobile was
 * read), or decode_failed. Otherwise it only reads the mobile: ocr_succeeded (obj = mobile) or
 * ocr_failed. With a waybill, when the station asks for in-stock photos, the scan area is saved as
 * <waybill>.jpg and Soldier.scanedNo names it.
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
        Bitmap area = toPortraitBitmap(data, width, height, getCropRect());
        String phone = PhoneOcr.readPhone(activity, area);
        if (rawResult != null) {
            // The station's in-stock photo: the scan area, under the waybill number that input() attaches.
            if (Soldier.instockPhoto > 0 && area != null) {
                try (FileOutputStream out = activity.openFileOutput(rawResult.getText() + ".jpg", Context.MODE_PRIVATE)) {
                    area.compress(Bitmap.CompressFormat.JPEG, 30, out);
                    Soldier.scanedNo = rawResult.getText();
                } catch (IOException | IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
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
