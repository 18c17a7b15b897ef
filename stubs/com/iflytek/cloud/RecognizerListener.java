package com.iflytek.cloud;

import android.os.Bundle;

/**
 * Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud), which is not served here: the
 * listener of a recogniser without a dialog. The stand-in offers only the dialog recogniser
 * (ui.RecognizerDialog), so nothing here calls it.
 */
public interface RecognizerListener {
    void onVolumeChanged(int volume, byte[] data);

    void onBeginOfSpeech();

    void onEndOfSpeech();

    void onResult(RecognizerResult results, boolean isLast);

    void onError(SpeechError error);

    void onEvent(int eventType, int arg1, int arg2, Bundle obj);
}
