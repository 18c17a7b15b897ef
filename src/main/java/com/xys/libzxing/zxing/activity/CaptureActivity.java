package com.xys.libzxing.zxing.activity;

/**
 * 收寄: a partial screen. MySpeech and SelectMobile still dispatch on this name; nothing starts it
 * (SpeedActivity returns to CaptureStreamActivity). SpeedMixActivity has every member they call.
 */
public class CaptureActivity extends SpeedMixActivity {
}
