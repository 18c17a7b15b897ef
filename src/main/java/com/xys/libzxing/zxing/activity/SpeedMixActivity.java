package com.xys.libzxing.zxing.activity;

import android.graphics.Rect;
import android.widget.EditText;

import cn.xtgyl.soldier.R;

/**
 * 极速双码混合收寄: fast in-stock with waybill and mobile from one frame, under the name that
 * CaptureMixCourierActivity starts and MySpeech, SelectMobile and SpeedMixDecodeHandler dispatch on.
 * It is SpeedActivity, with the members those callers use.
 */
public class SpeedMixActivity extends SpeedActivity {
    private boolean mNeedSpeechOpen = true;

    public void setmNeedSpeechOpen(boolean mNeedSpeechOpen) {
        this.mNeedSpeechOpen = mNeedSpeechOpen;
    }

    public void setRecipientNo(String recipientNo) {
        ((EditText) findViewById(R.id.edit_recipient_no)).setText(recipientNo);
    }

    public void setRecMobile(String recMobile) {
        ((EditText) findViewById(R.id.edit_rec_mobile)).setText(recMobile);
    }

    // The mobile is read inside the same scan box as the waybill.
    public Rect getCropRectMobile() {
        return getCropRect();
    }
}
