package com.newland.pdalibrary;

/**
 * The callback interfaces through which Native hands the scan engine's reports and preview frames
 * to Java.
 */
public class IntentDef {

    /**
     * Receives each preview frame of the scan head: YV12 bytes of width by height, a state that is
     * 1 when a code was decoded in the frame (the coordinate is then valid), and the corners of that
     * code in frame pixels.
     */
    public interface OnImageListener {
        void OnPreViewCallBack(byte[] data, int width, int height, int state, CodeCoordinate coordinate);
    }

    /**
     * Receives what the scan head reports: commands it sends on its own (distribute), replies to
     * commands sent to it (responsion), and the result of a sensor calibration.
     */
    public interface OnCommDataReportListener {
        void OnDistributeReport(int nCmd, byte[] lpData, int nCount);

        void OnResponsionReport(int nCmd, byte[] lpData, int nCount);

        void OnAdjustResultCallback(AdjustResult adjustResult);
    }
}
