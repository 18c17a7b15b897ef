package com.huawei.hms.mlsdk.common;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;

import java.nio.ByteBuffer;

/**
 * Stand-in for Huawei ML Kit (HMS mlsdk), which is not served here: an image handed to an
 * analyser, either a bitmap or an NV21 camera buffer described by a Property (size and the
 * quadrant, i.e. quarter turns, that bring it upright).
 */
public class MLFrame {

    private final Bitmap bitmap;
    private final ByteBuffer byteBuffer;
    private final Property property;
    private Bitmap previewBitmap;

    private MLFrame(Bitmap bitmap, ByteBuffer byteBuffer, Property property) {
        this.bitmap = bitmap;
        this.byteBuffer = byteBuffer;
        this.property = property;
    }

    public static MLFrame fromBitmap(Bitmap bitmap) {
        return new MLFrame(bitmap, null, null);
    }

    public static MLFrame fromByteBuffer(ByteBuffer data, Property property) {
        return new MLFrame(null, data, property);
    }

    /** The camera buffer, or null for a frame made from a bitmap. */
    public ByteBuffer getByteBuffer() {
        return byteBuffer;
    }

    /**
     * The frame as an upright bitmap: the bitmap itself, or the NV21 buffer converted and turned
     * by its quadrant. Null when there is no image to show (no buffer, another format, or a
     * buffer too short for the size).
     */
    public synchronized Bitmap getPreviewBitmap() {
        if (bitmap != null) {
            return bitmap;
        }
        if (previewBitmap == null && byteBuffer != null && property != null
                && property.formatType == ImageFormat.NV21) {
            previewBitmap = nv21ToBitmap(byteBuffer, property.width, property.height, property.quadrant);
        }
        return previewBitmap;
    }

    private static Bitmap nv21ToBitmap(ByteBuffer buffer, int width, int height, int quadrant) {
        int frameSize = width * height;
        if (width <= 0 || height <= 0 || buffer.capacity() < frameSize * 3 / 2) {
            return null;
        }
        byte[] nv21 = new byte[frameSize * 3 / 2];
        ByteBuffer source = buffer.duplicate();
        source.rewind();
        source.get(nv21);

        // Each pixel goes straight to its place in the upright image, a quarter turn clockwise per quadrant.
        int turns = quadrant % 4;
        int uprightWidth = turns % 2 == 0 ? width : height;
        int[] argb = new int[frameSize];
        for (int row = 0; row < height; row++) {
            int uv = frameSize + (row >> 1) * width;
            for (int col = 0; col < width; col++) {
                int y = nv21[row * width + col] & 0xff;
                int v = (nv21[uv + (col & ~1)] & 0xff) - 128;
                int u = (nv21[uv + (col & ~1) + 1] & 0xff) - 128;
                int r = clamp(y + (int) (1.402f * v));
                int g = clamp(y - (int) (0.344f * u + 0.714f * v));
                int b = clamp(y + (int) (1.772f * u));
                int ux = turns == 1 ? height - 1 - row : turns == 2 ? width - 1 - col : turns == 3 ? row : col;
                int uy = turns == 1 ? col : turns == 2 ? height - 1 - row : turns == 3 ? width - 1 - col : row;
                argb[uy * uprightWidth + ux] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        Bitmap upright = Bitmap.createBitmap(uprightWidth, frameSize / uprightWidth, Bitmap.Config.ARGB_8888);
        upright.setPixels(argb, 0, uprightWidth, 0, 0, uprightWidth, frameSize / uprightWidth);
        return upright;
    }

    private static int clamp(int c) {
        return c < 0 ? 0 : (c > 255 ? 255 : c);
    }

    public static class Property {
        private final int formatType;
        private final int width;
        private final int height;
        private final int quadrant;

        private Property(int formatType, int width, int height, int quadrant) {
            this.formatType = formatType;
            this.width = width;
            this.height = height;
            this.quadrant = quadrant;
        }

        public static class Creator {
            private int formatType = ImageFormat.NV21;
            private int width;
            private int height;
            private int quadrant;

            public Creator setFormatType(int formatType) {
                this.formatType = formatType;
                return this;
            }

            public Creator setWidth(int width) {
                this.width = width;
                return this;
            }

            public Creator setHeight(int height) {
                this.height = height;
                return this;
            }

            public Creator setQuadrant(int quadrant) {
                this.quadrant = quadrant;
                return this;
            }

            public Property create() {
                return new Property(formatType, width, height, quadrant);
            }
        }
    }
}
