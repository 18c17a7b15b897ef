package com.xys.libzxing.zxing.activity;

import android.app.Activity;

/**
 * 异常到件: a partial screen. MySpeech dispatches on this name ("ErrorArrivalScan") with a dictated
 * waybill number; nothing starts it. It keeps the number as its current waybill.
 */
public class ErrorArrivalScanPageActivity extends Activity {
    private boolean mNeedSpeechOpen = true;
    private String mRecipientNo = "";

    public void setmNeedSpeechOpen(boolean mNeedSpeechOpen) {
        this.mNeedSpeechOpen = mNeedSpeechOpen;
    }

    public void setRecipientNo(String recipientNo) {
        mRecipientNo = recipientNo;
    }
}
