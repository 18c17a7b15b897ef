package com.xys.libzxing.zxing.hwcamera;

/**
 * The camera preview size, in the sensor's landscape layout: once the lens engine runs, the size
 * its camera got (1280x960 until then).
 */
public class CameraConfiguration {

    private int previewWidth = 1280;
    private int previewHeight = 960;

    public int getPreviewWidth() {
        return previewWidth;
    }

    public int getPreviewHeight() {
        return previewHeight;
    }

    void setPreviewSize(int width, int height) {
        previewWidth = width;
        previewHeight = height;
    }
}
