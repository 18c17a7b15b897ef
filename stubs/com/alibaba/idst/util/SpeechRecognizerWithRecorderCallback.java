package com.alibaba.idst.util;

/**
 * Stand-in for Aliyun's short-sentence speech recogniser (Intelligent Speech Interaction,
 * 一句话识别, Android SDK), which is not served here: told the recognition result, a JSON message
 * {"header":{"name":"RecognitionCompleted","status":20000000,...},"payload":{"result":"..."}},
 * or why the task failed.
 */
public interface SpeechRecognizerWithRecorderCallback {
    void onRecognizedCompleted(String msg, int code);

    void onTaskFailed(String msg, int code);
}
