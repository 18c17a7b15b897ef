package com.xys.libzxing.zxing.broadcastreceiver;

import com.zenvitor.ScanResult;

/**
 * What a PDA screen gets from ScanResultReceiver, on the main thread.
 */
public interface ScanResultCallback {

    /** The scanner read a code: String.format(getResultA(), getResultB()) gives it. */
    void onScanSucceed(ScanResult scanResult);

    /** The scanner reported a failed read. */
    void onScanFailed();
}
