package com.xys.libzxing.zxing.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zenvitor.ScanResult;

/**
 * Receives the PDA scanner's result broadcast ("nlscan.action.SCANNER_RESULT", registered by the
 * screens) and hands it to the callback: extra SCAN_STATE "ok" with the code in SCAN_BARCODE1 is a
 * success; anything else is a failed read.
 */
public class ScanResultReceiver extends BroadcastReceiver {

    private ScanResultCallback callback;

    public void setCallback(ScanResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String barcode = intent.getStringExtra("SCAN_BARCODE1");
        if ("ok".equals(intent.getStringExtra("SCAN_STATE")) && !TextUtils.isEmpty(barcode)) {
            // The screens read the code as String.format(resultA, resultB).
            callback.onScanSucceed(new ScanResult("%s", barcode));
        } else {
            callback.onScanFailed();
        }
    }
}
