package com.iflytek.cloud.ui;

import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

/**
 * Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud.ui), which is not served here: told
 * the dictation dialog's results, or its error.
 */
public interface RecognizerDialogListener {
    void onResult(RecognizerResult results, boolean isLast);

    void onError(SpeechError error);
}
