/*
 * Static Java front end to the native "ExpScanner" library, which is loaded when the class is
 * first initialised. It covers engine setup, image recognition with progress callbacks, barcode
 * and QR detection, bar position access, image rotation and JPEG conversion. Two static fields
 * carry state between calls. sCallBack is set only while RecognizeImage runs, so ProgressCallback
 * can forward reports. sBarCode keeps the last FindExpressBill result until getBarCode takes it.
 * Both fields are shared by every caller.
 */
package com.pelrofen.nativelib;

import android.content.Context;

import java.util.Arrays;

public class ExpScanner {
    static {
        // Runs once at class load; if the library is missing, System.loadLibrary throws and the
        // class cannot be used.
        System.loadLibrary("ExpScanner");
    }

    /**
     * Holds the code found by the last FindExpressBill call; getBarCode resets it to null.
     */
    static String sBarCode;

    static CallBack sCallBack;

    /**
     * 初始化Engine
     * @param context context
     * @param engineResCode 加密支持码
     * @param bussinessNames 需要支持的业务
     * @param resDir 资源目录
     * @param libsDir la库文件目录
     * */
    public static native int InitEngine(Context context,
            String engineResCode, String [] bussinessNames, String resDir,
            byte[] libsDir);

    public interface CallBack {
        public void onProgress(int progress, String [] barcode, byte[] image);
    }

    /**
     * Each call prints the progress and the barcode array to standard output. It then forwards to
     * sCallBack when one is set and always returns 0.
     */
    public static int ProgressCallback(int progress, String [] barCode, byte[] image) {
        System.out.println("ProgressCallback " + progress + " " + Arrays.toString(barCode));
        CallBack callBack = sCallBack;
        if (callBack != null) {
            callBack.onProgress(progress, barCode, image);
        }
        return 0;
    }

    // eFormat
    public final static int IMAGE_FORMAT_JPEG = 0;
    /**
     * 0 and 1 are the two accepted eFormat values for RecognizeImage.
     */
    public final static int IMAGE_FORMAT_TIFF = 1;
    private static native int ProcessImage(byte[] data, int iw, int ih, String business, int eFormat, int eMode);
    /**
     * The callback is installed only while ProcessImage runs. Reports that reach ProgressCallback
     * during that call go to it. Afterwards sCallBack is null again, so any later reports are only
     * printed.
     */
    public static int RecognizeImage(byte[] data, int iw, int ih, String business,
            int eFormat, int eMode, CallBack callback) {
        sCallBack = callback;
        int ret = ProcessImage(data, iw, ih, business, eFormat, eMode);
        sCallBack = null;
        return ret;
    }

    public final static int MODE_SIMPLE = 0;
    public final static int MODE_NORMAL = 1;
    public final static int MODE_FULL = 2;

    public final static int STEP_CUT_BIG_IMAGE = 0;
    public final static int STEP_RECOGNIZE = 1;
    public final static int STEP_CUT_SMALL_IMAGE = 2;
    public static native int RecognizeSelect(String businessName, byte [] buffer);
    public static native String Get_Extract_Number_Version_Id();

    public static native String DetectQRCode(byte[] data, int iw, int ih);
    private static native String DetectBarCode(byte[] data, int iw, int ih, boolean isRotate90, int [] barcodeRect, boolean needCallback, boolean isODM);
    private static native int DetectBarCodeAndNumber(byte[] data, int iw, int ih, byte[] outData);
    private static native int DetectBarCodeAndNumberROIBtw(byte[] data, int iw, int ih, int left, int top, int right, int bottom, byte[] outData, int face);
    private static native int DetectBarCodeAndNumberROI(byte[] data, int iw, int ih, int left, int top, int right, int bottom, byte[] outData, int face);

    /**
     * On a non-null result the code is stored and true is returned. On null the stored code is
     * cleared, so getBarCode never returns a code from an earlier image.
     */
    public static boolean FindExpressBill(byte[] data, int iw, int ih, boolean isRotate90, int [] barcodeRect, boolean needCallback, boolean isODM) {
        String barCode = DetectBarCode(data, iw, ih, isRotate90, barcodeRect, needCallback, isODM);
        if (barCode != null) {
            sBarCode = barCode;
            return true;
        } else {
            sBarCode = null;
            return false;
        }
    }

    public static native int GetBarPos(int Face, int Index, int [] vecBarPos);

    public static native int SetBarPos(int Face, int Index, int x0, int y0, int x1, int y1);

    public static native String GetVersion();

    public static native byte[] DecodeJpegToGray(byte[] data);
    public static native int RotateRGB180(byte[] buffer, int width, int height);
    public static native int RotateYUV180(byte[] buffer, int width, int height);
    /**
     * This wrapper and the two ROI variants below treat any native result of 0 or more as success:
     * 0 gives true and -1 gives false.
     */
    public static boolean DetectExpressBillBarCodeAndNumber(byte[] image, int iw, int ih, byte[] outData) {
        return DetectBarCodeAndNumber(image, iw, ih, outData) >= 0;
    }

    public static boolean DetectExpressBillBarCodeAndNumberROIBtw(byte[] image, int iw, int ih, int left, int top, int right, int bottom, byte[] outData, int face) {
        return DetectBarCodeAndNumberROIBtw(image, iw, ih, left, top, right, bottom, outData, face) >= 0;
    }

    public static boolean DetectExpressBillBarCodeAndNumberROI(byte[] image, int iw, int ih, int left, int top, int right, int bottom, byte[] outData, int face) {
        return DetectBarCodeAndNumberROI(image, iw, ih, left, top, right, bottom, outData, face) >= 0;
    }

    // 取出条码后清空
    public static String getBarCode() {
        // Read-and-clear: a second call returns null until FindExpressBill succeeds again.
        String barcode = sBarCode;
        sBarCode = null;
        return barcode;
    }
    public static native int EncodeToJpeg(byte[] inData, int width, int height, String fileName, int quality);
    public static native void Destroy();
}
