package com.xys.libzxing.zxing.utils;

import android.app.Activity;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;

/**
 * Beeps and vibrates when the waybill photo is taken: its own tone. The photo screen never closes
 * it, so the tone player is released once the tone has played.
 */
public class PhotoBeepManager extends BeepManager {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable release = new Runnable() {
        @Override
        public void run() {
            close();
        }
    };

    public PhotoBeepManager(Activity activity) {
        super(activity, ToneGenerator.TONE_PROP_PROMPT, 300);
    }

    @Override
    public synchronized void playBeepSoundAndVibrate() {
        handler.removeCallbacks(release);
        super.playBeepSoundAndVibrate();
        handler.postDelayed(release, getToneMillis() + 100);
    }
}
