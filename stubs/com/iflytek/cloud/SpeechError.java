package com.iflytek.cloud;

/**
 * Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud), which is not served here: a
 * recognition error, with its code and description.
 */
public class SpeechError extends Exception {

    private final int errorCode;
    private final String description;

    public SpeechError(int errorCode, String description) {
        super(description);
        this.errorCode = errorCode;
        this.description = description;
    }

    /** The description, followed by the error code when asked for. */
    public String getPlainDescription(boolean withCode) {
        return withCode ? description + "(错误码:" + errorCode + ")" : description;
    }
}
