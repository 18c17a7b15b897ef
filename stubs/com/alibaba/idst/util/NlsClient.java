package com.alibaba.idst.util;

import android.app.Activity;

/**
 * Stand-in for Aliyun's short-sentence speech recogniser (Intelligent Speech Interaction,
 * 一句话识别, Android SDK), which is not served here: the client that makes recognisers. With
 * no microphone here a recogniser "hears" through a window on the given Activity, so it is made
 * with one.
 */
public class NlsClient {

    private SpeechRecognizerWithRecorder recognizer;

    public synchronized SpeechRecognizerWithRecorder createRecognizerWithRecorder(Activity activity,
            SpeechRecognizerWithRecorderCallback callback) {
        recognizer = new SpeechRecognizerWithRecorder(activity, callback);
        return recognizer;
    }

    /** Ends the recogniser made last, if it is still listening. */
    public synchronized void release() {
        if (recognizer != null) {
            recognizer.stop();
            recognizer = null;
        }
    }
}
