package com.xys.libzxing.zxing.utils;

import android.app.Activity;
import android.media.ToneGenerator;

/** Beeps and vibrates when a mobile number is recognised: a double tone, unlike the barcode beep. */
public class MobileBeepManager extends BeepManager {

    public MobileBeepManager(Activity activity) {
        super(activity, ToneGenerator.TONE_PROP_ACK, 300);
    }
}
