package com.newland.pdalibrary;

/**
 * The five values the scan engine reports when a sensor calibration finishes (Native.on_adjust_result);
 * ScanTool passes it on as Handler message 0x223.
 */
public class AdjustResult {
    public final int x;
    public final int y;
    public final int z;
    public final int i;
    public final int j;

    public AdjustResult(int x, int y, int z, int i, int j) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.i = i;
        this.j = j;
    }
}
