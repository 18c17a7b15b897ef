/*
 * Builds the decode hints for a background thread and hosts a TcRecordDecodeHandler on that
 * thread's own Looper. The constructor picks the barcode formats from the mode. run() prepares the
 * Looper, creates the handler, releases the latch, and then loops. getHandler() blocks until the
 * latch is released, so the thread must be started before anyone asks for the handler, or the
 * caller waits forever.
 */
package com.xys.libzxing.zxing.decode;

import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.xys.libzxing.zxing.activity.TcRecordActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class TcRecordDecodeThread extends Thread {

    public static final String BARCODE_BITMAP = "barcode_bitmap";
    /**
     * Each mode is a separate bit. ALL_MODE is 0x100 | 0x200 = 0x300, so it does not include
     * BARCODE_MODE_EXPRESS.
     */
    public static final int BARCODE_MODE = 0x00000100;
    public static final int QRCODE_MODE = 0x00000200;
    public static final int BARCODE_MODE_EXPRESS = 0x00000400;
    public static final int ALL_MODE = BARCODE_MODE | QRCODE_MODE;

    private final TcRecordActivity activity;
    private final Map<DecodeHintType, Object> hints;
    private Handler handler;
    private final CountDownLatch handlerInitLatch;

    public TcRecordDecodeThread(TcRecordActivity activity,
                                int decode_mode) {
        this.activity = activity;
        this.handlerInitLatch = new CountDownLatch(1);

        hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);

        Collection<BarcodeFormat> allFormats = new ArrayList<BarcodeFormat>();
        // AZTEC and PDF_417 are added in every mode. A mode value that matches no case below ends
        // up with only these two formats.
        allFormats.addAll(EnumSet.of(BarcodeFormat.AZTEC));
        allFormats.addAll(EnumSet.of(BarcodeFormat.PDF_417));

        // The switch matches exact values only. A combination such as BARCODE_MODE |
        // BARCODE_MODE_EXPRESS (0x500) hits no case.
        switch (decode_mode) {
            case BARCODE_MODE:
                allFormats.addAll(DecodeFormatManager.getBarCodeFormats());
                break;
            case QRCODE_MODE:
                allFormats.addAll(DecodeFormatManager.getQrCodeFormats());
                break;
            case ALL_MODE:
                allFormats.addAll(DecodeFormatManager.getBarCodeFormats());
                allFormats.addAll(DecodeFormatManager.getQrCodeFormats());
                break;
            case BARCODE_MODE_EXPRESS:
                allFormats.addAll(DecodeFormatManager.getBarCodeExpressFormats());
                break;
        }

        hints.put(DecodeHintType.POSSIBLE_FORMATS, allFormats);
    }

    public Handler getHandler() {
        try {
            // If the wait is interrupted, the method returns whatever handler holds at that
            // moment, which may still be null.
            handlerInitLatch.await();
        } catch (InterruptedException ie) {
        }
        return handler;
    }

    @Override
    public void run() {
        Looper.prepare();
        handler = new TcRecordDecodeHandler(activity, hints);
        // The latch is released only after handler is assigned, so a waiting getHandler() sees the
        // new handler. It must come before Looper.loop(), which does not return while the loop
        // runs.
        handlerInitLatch.countDown();
        Looper.loop();
    }

}
