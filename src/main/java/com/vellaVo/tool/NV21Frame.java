package com.vellaVo.tool;

/**
 * An NV21 camera frame: a full-size Y plane followed by interleaved V/U samples at half
 * resolution, so width*height*3/2 bytes.
 */
public class NV21Frame extends AFrame<byte[]> {

    public NV21Frame(final byte[] data, final int width, final int height) {
        this.data = data;
        this.width = width;
        this.height = height;
        // android.graphics.ImageFormat.NV21
        this.format = 17;
    }

    @Override
    public boolean isValid() {
        // For example, 1280x800 needs 1536000 bytes.
        return data != null && width > 0 && height > 0 && data.length == (width * height * 3 / 2);
    }

}
