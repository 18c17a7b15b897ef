package com.xys.libzxing.zxing.decode;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.xys.libzxing.zxing.activity.PhotoActivity;
import com.xys.libzxing.zxing.utils.CameraScanHandler;
import com.zenvitor.Soldier;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

import cn.xtgyl.soldier.R;

/**
 * Decode-thread handler of the waybill photo screen. Soldier.photoType 1 reads a barcode in the
 * crop rectangle, 2 takes the frame as the photo. Either way the frame, upright, is written to
 * filesDir/bitmap.jpg (the file the screen uploads) before decode_succeeded goes out, with data
 * "type" = "barcode" (obj = Result) or "photo"; a frame without a barcode gives decode_failed.
 */
public class PhotoDecodeHandler extends DecodeHandler {

    private static final String PHOTO_FILE = "bitmap.jpg";

    private final PhotoActivity activity;

    public PhotoDecodeHandler(PhotoActivity activity, CameraScanHandler host, Map<DecodeHintType, Object> hints) {
        super(host, hints);
        this.activity = activity;
    }

    @Override
    protected void decode(byte[] data, int width, int height) {
        Handler handler = getResultHandler();
        Result rawResult = null;
        if (Soldier.photoType != 2) {
            rawResult = decodeBarcode(data, width, height);
            if (rawResult == null) {
                Message.obtain(handler, R.id.decode_failed).sendToTarget();
                return;
            }
        }
        try {
            savePhoto(toPortraitBitmap(data, width, height, null));
        } catch (IOException e) {
            Log.e("PhotoDecodeHandler", "Cannot write " + PHOTO_FILE, e);
            Message.obtain(handler, R.id.decode_failed).sendToTarget();
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("type", rawResult != null ? "barcode" : "photo");
        Message message = Message.obtain(handler, R.id.decode_succeeded, rawResult);
        message.setData(bundle);
        message.sendToTarget();
    }

    private void savePhoto(Bitmap bitmap) throws IOException {
        OutputStream out = new FileOutputStream(new File(activity.getFilesDir(), PHOTO_FILE));
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } finally {
            out.close();
        }
    }
}
