package com.huawei.hms.mlsdk.common;

/**
 * Stand-in for Huawei ML Kit (HMS mlsdk), which is not served here: why an analysis failed.
 */
public class MLException extends Exception {

    /** the frame carries no image the analyser can take */
    public static final int ILLEGAL_PARAMETER = 5;
    /** the analyser was closed */
    public static final int INNER = 2;

    private final int errCode;

    public MLException(String message, int errCode) {
        super(message);
        this.errCode = errCode;
    }

    public int getErrCode() {
        return errCode;
    }
}
