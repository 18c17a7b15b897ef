package com.xys.libzxing.zxing.activity;

/**
 * 混合收寄: a partial screen. MySpeech, SelectMobile, ConfirmMobile and MixDecodeHandler dispatch on
 * this name; nothing starts it. CaptureActivity has every member they call.
 */
public class CaptureMixActivity extends CaptureActivity {
}
