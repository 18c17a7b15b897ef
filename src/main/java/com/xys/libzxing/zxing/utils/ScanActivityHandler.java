package com.xys.libzxing.zxing.utils;

import android.os.Handler;

/**
 * Handler type of the single-scan screens (PdaScanActivity, PdaTcTakeAgreeActivity). Their scans come
 * from the PDA scanner's broadcast, so they keep a field of this type but start no camera loop.
 */
public final class ScanActivityHandler extends Handler {
}
