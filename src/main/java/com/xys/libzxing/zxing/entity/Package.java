/*
 * Parcel record whose identity is recipientNo, companyCode, companyName and courierId, all set by
 * the constructor with no setters. id, frame, floor, base64String, recMobile and takePrice start
 * null and are filled later through setters.
 */
package com.xys.libzxing.zxing.entity;

/**
 * Package类，包裹属性
 *
 */
public class Package {
    private  String id;
    private String frame;
    private String floor;
    private String recipientNo;
    private String companyCode;
    private String companyName;
    private String courierId;
    private String base64String;
    private String recMobile;
    private String takePrice;
    private String sn;

    public Package(String recipientNo, String companyCode, String companyName, String courierId) {
        this.recipientNo = recipientNo;
        this.companyCode = companyCode;
        this.companyName = companyName;
        this.courierId = courierId;
    }

    public String getNo() {
        return recipientNo;
    }

    public String getCompanyCode(){
        return companyCode;
    }

    public String getCourierId() {
        return courierId;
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
    public void setBase64String(String base64String) {
        this.base64String = base64String;
    }
    public String getBase64String() {
        return this.base64String;
    }
    public void setRecMobile(String recMobile) {
        this.recMobile = recMobile;
    }
    public String getRecMobile() {
       return recMobile;
    }
    public String getTakePrice() {
        return takePrice;
    }

    public void setTakePrice(String takePrice) {
        this.takePrice = takePrice;
    }

    /**
     * Equality uses only the four constructor fields, so two parcels built with the same
     * recipientNo, companyCode, courierId and companyName are equal even if only one has frame and
     * floor set.
     */
    @Override
    public boolean equals(Object obj) {
        // instanceof is false for null, so a null argument returns false here.
        if(!(obj instanceof Package)){
            return false;
        }
        Package targetObj = (Package) obj;
        // Each comparison calls equals on this object's own field, so a null value among those
        // four throws NullPointerException.
        return this.recipientNo.equals(targetObj.recipientNo) && this.companyCode.equals(targetObj.companyCode) &&
                this.courierId.equals(targetObj.courierId) && this.companyName.equals(targetObj.companyName);
    }
}
