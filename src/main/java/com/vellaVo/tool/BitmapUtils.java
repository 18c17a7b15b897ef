/*
 * Builds Bitmaps from raw frames, either NV21 bytes or ARGB ints, applying an optional crop and a
 * rotation. It also encodes a Bitmap as a Base64 string. Each method creates its own intermediate
 * objects and shares no state.
 */
package com.vellaVo.tool;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class BitmapUtils {

    private static final String TAG = "BitmapUtils";

    /**
     * 将 NV21 格式帧转为 Bitmap，可旋转或裁剪。
     * 先经 YuvImage 压缩为 JPEG，再用 BitmapFactory 解码后裁剪旋转。
     */
    public static Bitmap createBitmap(byte[] image, int imageWidth, int imageHeight, int[] rect, int rotate) {

        YuvImage yuvimage = new YuvImage(image, ImageFormat.NV21, imageWidth, imageHeight, null);
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // The whole frame is encoded at quality 100; cropping is applied only to the decoded
        // bitmap.
        yuvimage.compressToJpeg(new Rect(0, 0, yuvimage.getWidth(), yuvimage.getHeight()), 100, os);
        byte[] data = os.toByteArray();

        BitmapFactory.Options options = new BitmapFactory.Options();
        // inSampleSize 1 decodes at full resolution, so crop coordinates stay in frame pixels.
        options.inSampleSize = 1;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int[] clipRect = new int[4];

        if (rect != null && rect.length == 4) {
            // rect is read as {left, top, width, height}. The last two are passed to createBitmap
            // as width and height, capped at the space left in the bitmap after the offset.
            clipRect[0] = Math.max(rect[0], 0);
            clipRect[1] = Math.max(rect[1], 0);
            // Example: on a 640-wide bitmap, rect {600, 0, 100, 50} gives a crop width of min(100,
            // 640-600) = 40.
            clipRect[2] = Math.min(rect[2], bitmap.getWidth() - clipRect[0]);
            clipRect[3] = Math.min(rect[3], bitmap.getHeight() - clipRect[1]);
        } else {
            clipRect[0] = 0;
            clipRect[1] = 0;
            clipRect[2] = bitmap.getWidth();
            clipRect[3] = bitmap.getHeight();
        }
        Matrix matrix = new Matrix();
        // rotate is in degrees. With filter true, createBitmap applies the matrix with bilinear
        // filtering, and 90 or 270 swaps the output width and height.
        matrix.postRotate(rotate);


        return Bitmap.createBitmap(bitmap, clipRect[0], clipRect[1], clipRect[2], clipRect[3], matrix, true);
    }

    /**
     * 将 argb 像素数组转为 Bitmap 并旋转
     */
    public static Bitmap createBitmap(int[] image, int imageWidth, int imageHeight, int rotate) {

        // Offset 0 and stride imageWidth read the array as consecutive rows, so it needs at least
        // imageWidth*imageHeight ints.
        Bitmap currentBmp = Bitmap.createBitmap(image, 0, imageWidth, imageWidth, imageHeight, Bitmap.Config.ARGB_8888);

        Matrix matrix = new Matrix();
        matrix.postRotate(rotate);
        return  Bitmap.createBitmap(currentBmp, 0, 0, currentBmp.getWidth(), currentBmp.getHeight(), matrix, true);
    }



    public static String encodeToBase64(Bitmap bitmap, Bitmap.CompressFormat compressFormat, int quality) {
        ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
        bitmap.compress(compressFormat, quality, byteArrayOS);
        // Base64.DEFAULT wraps output lines, so the string contains newline characters.
        return Base64.encodeToString(byteArrayOS.toByteArray(), Base64.DEFAULT);
    }

}
