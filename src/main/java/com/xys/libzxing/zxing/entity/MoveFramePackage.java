/*
 * Mutable record of a parcel being moved between frames. The constructor fills recipientNo,
 * companyCode, companyName, frameCodePrevious, floorPrevious and takeCodeFinal, while id, frame,
 * floor and recMobile stay null until their setters run. recipientNo and the two company fields
 * have no setters, so they stay as constructed.
 */
package com.xys.libzxing.zxing.entity;

/**
 * MoveFramePackage类，移架包裹属性
 *
 */
public class MoveFramePackage {
    private  String id;
    private String frame;
    private String floor;
    private String recipientNo;
    private String companyCode;
    private String companyName;
    private String recMobile;

    /**
     * These three are set at construction, unlike frame and floor above, yet each can still be
     * replaced through its setter.
     */
    private String frameCodePrevious;
    private String floorPrevious;
    private String takeCodeFinal;

    public MoveFramePackage(String recipientNo, String companyCode, String companyName, String frameCodePrevious,String floorPrevious,String takeCodeFinal) {
        this.recipientNo = recipientNo;
        this.companyCode = companyCode;
        this.companyName = companyName;
        this.frameCodePrevious = frameCodePrevious;
        this.floorPrevious = floorPrevious;
        this.takeCodeFinal = takeCodeFinal;
    }

    /**
     * Returns recipientNo under the shorter name getNo.
     */
    public String getNo() {
        return recipientNo;
    }

    public String getCompanyCode(){
        return companyCode;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
    public String getFrame() {
        return frame;
    }

    public void setFrame(String frame) {
        this.frame = frame;
    }
    public String getFloor() {
        return floor;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }
    public void setRecMobile(String recMobile) {
        this.recMobile = recMobile;
    }
    public String getRecMobile() {
        return recMobile;
    }

    public String getFrameCodePrevious() {
        return frameCodePrevious;
    }

    public void setFrameCodePrevious(String frameCodePrevious) {
        this.frameCodePrevious = frameCodePrevious;
    }

    public String getTakeCodeFinal() {
        return takeCodeFinal;
    }

    public void setTakeCodeFinal(String takeCodeFinal) {
        this.takeCodeFinal = takeCodeFinal;
    }

    public String getFloorPrevious() {
        return floorPrevious;
    }

    public void setFloorPrevious(String floorPrevious) {
        this.floorPrevious = floorPrevious;
    }
}
