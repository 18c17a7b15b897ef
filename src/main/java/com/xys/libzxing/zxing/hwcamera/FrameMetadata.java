package com.xys.libzxing.zxing.hwcamera;

/**
 * What a transactor needs to know about a camera frame besides its bytes: the NV21 frame's size
 * in the sensor's landscape layout (the screen shows it turned 90 degrees).
 */
public class FrameMetadata {

    private final int width;
    private final int height;

    public FrameMetadata(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
