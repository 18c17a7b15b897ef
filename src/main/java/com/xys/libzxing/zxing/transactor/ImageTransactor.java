/*
 * Defines the common recognition interface: process a camera frame buffer with its metadata, or a
 * still bitmap, onto an overlay, and stop processing.
 */
package com.xys.libzxing.zxing.transactor;

import android.graphics.Bitmap;

import com.xys.libzxing.zxing.hwcamera.FrameMetadata;
import com.xys.libzxing.zxing.views.GraphicOverlay;

import java.nio.ByteBuffer;

/**
 识别的统一发送接口
 */
public interface ImageTransactor {
    void process(ByteBuffer data, FrameMetadata frameMetadata, GraphicOverlay graphicOverlay);
    void process(Bitmap bitmap, GraphicOverlay graphicOverlay);
    void stop();
}
