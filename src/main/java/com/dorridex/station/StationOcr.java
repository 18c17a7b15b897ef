package com.dorridex.station;

import android.content.res.AssetManager;
import android.util.Log;

public class StationOcr {

    static {
        // Loaded once when the class is first used; every native method below depends on it.
        System.loadLibrary("jhdd_ocr");
    }

    /**
     * 0 means no native engine; while it is 0, both recognize methods return null.
     */
    private volatile long ocrHandler = 0;

    public StationOcr(AssetManager assetRoot, String appModelPath) {
        // The model path is made to end with '/', e.g. "jhddPhone" becomes "jhddPhone/".
        if (!appModelPath.endsWith("/")) {
            appModelPath += "/";
        }
        if (ocrHandler == 0) {
            ocrHandler = nativeInit(assetRoot, appModelPath);
        }
    }

    /**
     * Returns true when the handle is non-zero, i.e. the engine was initialized.
     */
    public boolean isNumberZero(long handle) {
        return handle != 0;
    }

    /**
     * 检查待OCR图片内存大小, 以及图片格式
     *
     * @param data       图像数据
     * @param data_len   图像数据长度,NV21格式为宽*高*3/2, NV12格式为宽*高*3/2,
     * @param img_format 0GRAY;1BRG;2NV21;3NV12;4BGRA;5ARGB
     * @return 是否匹配
     */
    private boolean checkImage(byte[] data, long data_len, int width, int height, int img_format) {
        // 检查input
        if (null == data) {
            return false;
        }
        // The byte count must match exactly: 1 byte per pixel for format 0, 3 for format 1, 1.5 for 2 and
        // 3, 4 for 4 and 5. Any other format is rejected.
        switch (img_format) {
            case 0:
                if (data_len != width * height) {
                    return false;
                }
                break;
            case 1:
                if (data_len != width * height * 3) {
                    return false;
                }
                break;
            case 2:
            case 3:
                // Integer division truncates: 640x480 needs 460800 bytes, and 3x3 needs 27/2 = 13.
                if (data_len != width * height * 3 / 2) {
                    return false;
                }
                break;
            case 4:
            case 5:
                if (data_len != width * height * 4) {
                    return false;
                }
                break;
            default:
                return false;

        }
        return true;
    }

    /**
     * @param data       图像数据
     * @param data_len   图像数据长度, 宽 * 高 * 3
     * @param img_format 0GRAY;1BRG;2NV21;3NV12;4BGRA;5ARGB
     * @param img_tag    图像标签
     */
    public synchronized OcrResult recognizeAllWithImgtag(byte[] data, long data_len,
                                                         int width, int height, int img_format, String img_tag) {
        // An uninitialized engine gives null; a size or format mismatch throws
        // IllegalArgumentException instead.
        if (false == isNumberZero(ocrHandler)) {
            return null;
        }
        if (false == checkImage(data, data_len, width, height, img_format)) {
            throw new IllegalArgumentException("Illegal data format");
        }
        OcrResult r = null;
        // Exceptions from native code are logged and become a null result; Errors still propagate.
        try {
            r = nativeRecognizeAllWithImgtag(ocrHandler, data, data_len, width, height, img_format, img_tag);
        } catch (Exception e) {
            Log.e("recognizeAll", String.valueOf(e.getMessage()));
        }
        return r;
    }

    /**
     * @param data       图像数据
     * @param data_len   图像数据长度
     * @param img_format GRAY = 0;BGR = 1;NV21 = 2; NV12 = 3; BGRA = 4; ARGB = 5;
     * @param img_tag    图像标签
     * @return
     */
    public synchronized OcrResult recognizePhone(byte[] data, long data_len,
                                                 int width, int height, int img_format, String img_tag,
                                                 String text, int[] region, boolean is_skip_text_ocr) {
        // Same contract as recognizeAllWithImgtag; text, region and is_skip_text_ocr go straight
        // to native code.
        if (false == isNumberZero(ocrHandler)) {
            return null;
        }
        if (false == checkImage(data, data_len, width, height, img_format)) {
            throw new IllegalArgumentException("Illegal data format");
        }
        OcrResult r = null;
        try {
            r = nativeRecognizePhone(ocrHandler, data, data_len, width, height, img_format, img_tag, text, region, is_skip_text_ocr);
        } catch (Exception e) {
            Log.e("recognizePhone", String.valueOf(e.getMessage()));
        }
        return r;
    }

    /**
     * The native methods share the instance lock with the public synchronized methods, so one
     * instance never runs two native calls at once.
     */
    private synchronized native long nativeInit(AssetManager assetRoot, String appModelPath);

    /**
     * @param ocr
     * @param data       图像数据
     * @param data_len   图像数据长度,NV21格式为宽*高*3/2, NV12格式为宽*高*3/2,
     * @param img_format 0GRAY;1BRG;2NV21;3NV12;4BGRA;5ARGB
     * @param img_tag    图像标签
     * @return
     */
    private synchronized native OcrResult nativeRecognizeAllWithImgtag(
            long ocr, byte[] data, long data_len, int width, int height, int img_format, String img_tag);

    private synchronized native OcrResult nativeRecognizePhone(
            long ocr, byte[] data, long data_len, int width, int height,
            int img_format, String img_tag, String text, int[] region, boolean is_skip_text_ocr);

    /**
     * 自定义上传图片接口
     * @param url
     * @param localImgPath
     */
    public void uploadImage(String url, byte[] localImgPath) {

    }

}
