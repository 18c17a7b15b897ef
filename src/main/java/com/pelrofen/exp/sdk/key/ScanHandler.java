package com.pelrofen.exp.sdk.key;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Message 100 runs the focus loop of the scan screen when continuous autofocus is off: it asks the
 * camera to focus, then schedules itself again. onDestroy removes the message, which ends the loop.
 */
class ScanHandler extends Handler {
    private static final int MSG_AUTO_FOCUS = 100;
    private static final long FOCUS_INTERVAL_MS = 2000L;

    private final ISBaseScanActivity activity;

    ScanHandler(ISBaseScanActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != MSG_AUTO_FOCUS || activity.isFinishing()) {
            return;
        }
        if (activity.camera != null && !activity.paused) {
            try {
                activity.camera.autoFocus(null);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        sendEmptyMessageDelayed(MSG_AUTO_FOCUS, FOCUS_INTERVAL_MS);
    }
}
