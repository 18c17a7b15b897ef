package com.newland.pdalibrary;

/**
 * Stand-in for the PDA scan head's camera: it makes no frames, so a frame is handed in here and the
 * stand-in scan engine library (stubs/native/nlstools_jni.c) delivers it, on the calling thread, to
 * the preview callback that Native registered. The library must have been loaded by a Native.
 */
public final class FrameFeed {

    private FrameFeed() {
    }

    /**
     * @param yv12    the frame, width by height, YV12
     * @param state   1 when the frame holds a decoded code
     * @return false when the frame was dropped: no scan head connected or no preview callback set
     */
    public static native boolean handIn(byte[] yv12, int width, int height, int state);
}
