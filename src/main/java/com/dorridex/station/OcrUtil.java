/*
 * Runs whole-image OCR through one recognizer shared by the process. recognizeAll tags the image,
 * then, under the class lock, gets or builds the StationOcr and passes the bytes as NV12. It
 * returns null for null input or for a recognizer that could not be built. A length other than
 * width*height*3/2 throws IllegalArgumentException.
 */
package com.dorridex.station;

public class OcrUtil {
    private static StationOcr ocrInstatance = null;

    /**
     * Builds the recognizer on first use from the jhddPhone/ assets; if construction throws, null
     * comes back and the next call retries. It runs only under the class lock.
     */
    private static StationOcr getInstance() {
        try {
            if (ocrInstatance == null) {
                ocrInstatance = new StationOcr(JhActivityThread.getApplication().getAssets(), "jhddPhone/");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ocrInstatance;
    }

    /**
     * 识别整张图片中的文字，图像数据按NV12格式处理
     *
     * @param picBytes         图像数据
     * @param width            图片宽
     * @param height           图片高
     * @param currentImgFormat 写入图像标签的前缀
     * @return 识别结果，失败时为null
     */
    public static OcrResult recognizeAll(byte[] picBytes, int width, int height, final int currentImgFormat) {
        if (picBytes == null) {
            return null;
        }
        String imgTag = currentImgFormat + "_ocrPic_" + System.currentTimeMillis();
        synchronized (OcrUtil.class) {
            final StationOcr ocr = getInstance();
            if (ocr == null) {
                return null;
            }
            // 3: NV12
            OcrResult result = ocr.recognizeAllWithImgtag(picBytes, picBytes.length, width, height, 3, imgTag);
            if (result != null) {
                return result;
            }

            return null;
        }
    }
}
