/*
 * Runs a looper thread that owns a MixCourierDecodeHandler, so frame decoding happens away from
 * the thread that posts requests. The constructor builds the POSSIBLE_FORMATS hint from the mode.
 * run prepares the looper, creates the handler on this thread with those hints, then opens the
 * latch. getHandler blocks on that latch, so the thread must be started before getHandler can
 * return.
 */
package com.xys.libzxing.zxing.decode;

import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.xys.libzxing.zxing.activity.CaptureMixCourierActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class MixCourierDecodeThread extends Thread {


    /**
     * Modes are compared by equality, not tested as bit flags.
     */
    public static final int BARCODE_MODE = 0x100;
    public static final int QRCODE_MODE = 0x200;
    public static final int ALL_MODE = 0x300;

    public static final String BARCODE_BITMAP = "barcode_bitmap";

    private final CaptureMixCourierActivity activity;
    private final Map<DecodeHintType, Object> hints;
    private Handler handler;
    private final CountDownLatch handlerInitLatch;

    public static final int BARCODE_MODE_EXPRESS = 0x400;

    public MixCourierDecodeThread(CaptureMixCourierActivity activity, int mode) {
        this.activity = activity;
        handlerInitLatch = new CountDownLatch(1);

        hints = new EnumMap<>(DecodeHintType.class);

        Collection<BarcodeFormat> decodeFormats = new ArrayList<>();
        // AZTEC and PDF_417 are added in every mode; a mode matching none of the constants gets
        // only these two.
        decodeFormats.addAll(EnumSet.of(BarcodeFormat.AZTEC));
        decodeFormats.addAll(EnumSet.of(BarcodeFormat.PDF_417));

        if (mode != BARCODE_MODE) {

            if (mode == QRCODE_MODE) {
                decodeFormats.addAll(DecodeFormatManager.getQrCodeFormats());
            } else if (mode == ALL_MODE) {
                decodeFormats.addAll(DecodeFormatManager.getBarCodeFormats());
                decodeFormats.addAll(DecodeFormatManager.getQrCodeFormats());
            } else if (mode == BARCODE_MODE_EXPRESS) {
                decodeFormats.addAll(DecodeFormatManager.getBarCodeExpressFormats());
            }

        } else {
            decodeFormats.addAll(DecodeFormatManager.getBarCodeFormats());
        }

        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
    }

    public Handler getHandler() {
        try {
            // Waits until run has created the handler; if the wait is interrupted, returns
            // whatever is set, which may be null.
            handlerInitLatch.await();
        } catch (InterruptedException ie) {
        }
        return handler;
    }

    @Override
    public void run() {
        Looper.prepare();
        // The handler's constructor overwrites POSSIBLE_FORMATS in this shared map with its own
        // list.
        handler = new MixCourierDecodeHandler(activity, hints);
        handlerInitLatch.countDown();
        Looper.loop();
    }

}
