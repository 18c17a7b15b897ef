package com.xys.libzxing.zxing.utils;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;

/**
 * Beeps and vibrates when a barcode is read. The app bundles no sound, so the beep is a platform
 * tone. close() releases the tone player; a later play makes a new one, because screens play
 * again after closing (on pause) and the shared Soldier.beepManager is closed but kept.
 */
public class BeepManager {
    private static final long VIBRATE_DURATION = 200L;
    private final Context context;
    private final int toneType;
    private final int toneMillis;
    private ToneGenerator toneGenerator;

    public BeepManager(Activity activity) {
        this(activity, ToneGenerator.TONE_PROP_BEEP, 150);
    }

    BeepManager(Activity activity, int toneType, int toneMillis) {
        this.context = activity.getApplicationContext();
        this.toneType = toneType;
        this.toneMillis = toneMillis;
    }

    public synchronized void playBeepSoundAndVibrate() {
        try {
            if (toneGenerator == null) {
                toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
            }
            toneGenerator.startTone(toneType, toneMillis);
        } catch (RuntimeException e) {
            // No audio output can be had; the vibration still tells the user.
            toneGenerator = null;
        }
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    public synchronized void close() {
        if (toneGenerator != null) {
            toneGenerator.release();
            toneGenerator = null;
        }
    }

    int getToneMillis() {
        return toneMillis;
    }
}
