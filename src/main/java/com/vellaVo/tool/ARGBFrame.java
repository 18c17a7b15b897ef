/*
 * Holds one frame as one int per pixel with format code 3; isValid checks that the array holds
 * exactly width*height pixels.
 */
package com.vellaVo.tool;

public class ARGBFrame extends AFrame<int[]> {

    public ARGBFrame() {
        this.format = 3;
    }

    public ARGBFrame(final int[] data, final int width, final int height) {
        this.data = data;
        this.width = width;
        this.height = height;
        this.format = 3;
    }

    @Override
    public boolean isValid() {
        return data != null && width > 0 && height > 0 && data.length == (width * height);
    }

}
