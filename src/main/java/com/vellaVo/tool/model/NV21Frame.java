package com.vellaVo.tool.model;

/**
 * A preview frame handed to OCRController: the NV21 frame plus the rotation the engine applies
 * before recognising it.
 */
public class NV21Frame extends com.vellaVo.tool.NV21Frame {

    /**
     * rotation of the frame, in degrees
     */
    public int rotation;

    /**
     * The last argument is the scan mode the frame is taken for (ScanMode ordinal; callers pass 1,
     * SCAN_MOBILE). Nothing reads it back.
     */
    public NV21Frame(final byte[] data, final int width, final int height, final int rotation, final int scanMode) {
        super(data, width, height);
        this.rotation = rotation;
    }

}
