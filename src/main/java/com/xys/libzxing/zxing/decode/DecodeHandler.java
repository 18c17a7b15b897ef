package com.xys.libzxing.zxing.decode;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.xys.libzxing.zxing.utils.CameraScanHandler;

import java.util.Map;

import cn.xtgyl.soldier.R;

/**
 * Decode-thread handler for the barcode-only camera screens. It takes R.id.decode frames (NV21,
 * landscape, arg1 x arg2), reads a barcode within the screen's crop rectangle and answers
 * decode_succeeded (obj = Result) or decode_failed; R.id.quit ends the thread's loop. The crop
 * rectangle is in portrait frame coordinates, the frame turned 90 degrees clockwise, as the
 * screens' initCrop() compute it. Subclasses read other screens' crop and handler, or do more
 * with a frame.
 */
public class DecodeHandler extends Handler {

    private final CameraScanHandler host;
    private final MultiFormatReader multiFormatReader;
    private boolean running = true;

    public DecodeHandler(CameraScanHandler host, Map<DecodeHintType, Object> hints) {
        this.host = host;
        multiFormatReader = new MultiFormatReader();
        multiFormatReader.setHints(hints);
    }

    /** The crop rectangle, null while the screen has none yet. */
    protected Rect getCropRect() {
        return host.getCropRect();
    }

    /** Where results go: the screen's activity handler. */
    protected Handler getResultHandler() {
        return host;
    }

    @Override
    public void handleMessage(Message message) {
        if (!running) {
            return;
        }
        if (message.what == R.id.decode) {
            decode((byte[]) message.obj, message.arg1, message.arg2);
        } else if (message.what == R.id.quit) {
            running = false;
            Looper.myLooper().quit();
        }
    }

    protected void decode(byte[] data, int width, int height) {
        Result rawResult = decodeBarcode(data, width, height);
        Handler handler = getResultHandler();
        if (handler == null) {
            return;
        }
        if (rawResult != null) {
            Message.obtain(handler, R.id.decode_succeeded, rawResult).sendToTarget();
        } else {
            Message.obtain(handler, R.id.decode_failed).sendToTarget();
        }
    }

    /**
     * The barcode within the crop rectangle, or null when there is none (or no crop yet).
     */
    protected final Result decodeBarcode(byte[] data, int width, int height) {
        Rect crop = clip(getCropRect(), width, height);
        if (crop == null) {
            return null;
        }
        int cropWidth = crop.width();
        int cropHeight = crop.height();
        // Portrait pixel (px, py) is landscape pixel (x = py, y = height - 1 - px).
        byte[] luminance = new byte[cropWidth * cropHeight];
        for (int row = 0; row < cropHeight; row++) {
            int x = crop.top + row;
            for (int col = 0; col < cropWidth; col++) {
                int y = height - 1 - (crop.left + col);
                luminance[row * cropWidth + col] = data[y * width + x];
            }
        }
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(luminance, cropWidth, cropHeight,
                0, 0, cropWidth, cropHeight, false);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
        try {
            return multiFormatReader.decodeWithState(bitmap);
        } catch (ReaderException re) {
            return null;
        } finally {
            multiFormatReader.reset();
        }
    }

    /**
     * The crop rectangle cut to the portrait frame (height x width), or null if nothing is left.
     */
    static Rect clip(Rect crop, int width, int height) {
        if (crop == null) {
            return null;
        }
        Rect clipped = new Rect(crop);
        if (!clipped.intersect(0, 0, height, width) || clipped.isEmpty()) {
            return null;
        }
        return clipped;
    }

    /**
     * The part of an NV21 landscape frame inside crop (portrait coordinates; null for the whole
     * frame), upright and in colour.
     */
    static Bitmap toPortraitBitmap(byte[] data, int width, int height, Rect crop) {
        Rect area = clip(crop == null ? new Rect(0, 0, height, width) : crop, width, height);
        if (area == null) {
            return null;
        }
        int outWidth = area.width();
        int outHeight = area.height();
        int frameSize = width * height;
        int[] argb = new int[outWidth * outHeight];
        for (int row = 0; row < outHeight; row++) {
            int x = area.top + row;
            for (int col = 0; col < outWidth; col++) {
                int y = height - 1 - (area.left + col);
                int luma = data[y * width + x] & 0xff;
                int u = 0;
                int v = 0;
                int chroma = frameSize + (y >> 1) * width + (x & ~1);
                if (chroma + 1 < data.length) {
                    v = (data[chroma] & 0xff) - 128;
                    u = (data[chroma + 1] & 0xff) - 128;
                }
                int r = luma + ((359 * v) >> 8);
                int g = luma - ((88 * u + 183 * v) >> 8);
                int b = luma + ((454 * u) >> 8);
                r = r < 0 ? 0 : (r > 255 ? 255 : r);
                g = g < 0 ? 0 : (g > 255 ? 255 : g);
                b = b < 0 ? 0 : (b > 255 ? 255 : b);
                argb[row * outWidth + col] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        return Bitmap.createBitmap(argb, outWidth, outHeight, Bitmap.Config.ARGB_8888);
    }
}
