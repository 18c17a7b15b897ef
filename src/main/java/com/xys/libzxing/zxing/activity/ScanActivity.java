package com.xys.libzxing.zxing.activity;

import android.app.Activity;

/**
 * 单扫: a partial screen. MySpeech dispatches on this name ("Scan") and hands the recognised text back
 * through setResult/finish, as on PdaScanActivity; nothing starts it.
 */
public class ScanActivity extends Activity {
    private boolean mNeedSpeechOpen = true;

    public void setmNeedSpeechOpen(boolean mNeedSpeechOpen) {
        this.mNeedSpeechOpen = mNeedSpeechOpen;
    }
}
