package com.iflytek.cloud;

/**
 * Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud), which is not served here: one
 * dictation result, an IAT JSON string: {"sn":1,"ls":true,"ws":[{"bg":0,"cw":[{"w":"...","sc":0}]},...]}.
 */
public class RecognizerResult {

    private final String resultString;

    public RecognizerResult(String resultString) {
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }
}
