package com.xys.libzxing.zxing.decode;

import android.graphics.Rect;
import android.os.Handler;

import com.google.zxing.DecodeHintType;
import com.xys.libzxing.zxing.activity.TcRecordActivity;

import java.util.Map;

/**
 * Decode-thread handler of the transfer-centre in-stock screen: barcodes only, within the
 * screen's crop rectangle, answered to the screen's handler.
 */
public class TcRecordDecodeHandler extends DecodeHandler {

    private final TcRecordActivity activity;

    public TcRecordDecodeHandler(TcRecordActivity activity, Map<DecodeHintType, Object> hints) {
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
}
