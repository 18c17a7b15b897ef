package com.xys.libzxing.zxing.decode;

import android.graphics.Rect;
import android.os.Handler;

import com.google.zxing.DecodeHintType;
import com.xys.libzxing.zxing.activity.CaptureMixActivity;

import java.util.Map;

/**
 * Decode-thread handler of the barcode + mobile scan-in screen (CaptureMixActivity, which is
 * SpeedMixActivity): SpeedDecodeHandler's reads, for that screen's crop rectangle and handler.
 */
public class MixDecodeHandler extends SpeedDecodeHandler {

    private final CaptureMixActivity activity;

    public MixDecodeHandler(CaptureMixActivity activity, Map<DecodeHintType, Object> hints) {
        super(activity, null, hints);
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
