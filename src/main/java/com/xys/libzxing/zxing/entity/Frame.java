/*
 * Read-only record of five strings: name, code, frameStartNum, floor and floorName, all set in one
 * constructor. Every value, frameStartNum included, stays a String, so any numeric use needs the
 * caller to parse it.
 */
package com.xys.libzxing.zxing.entity;

/**
 * Frame类，货架属性
 *
 */
public class Frame {
    private String name;
    private String code;
    private String frameStartNum;
    private String floor;
    private String floorName;

    public Frame(String name, String code, String frameStartNum, String floor, String floorName) {
        this.name = name;
        this.code = code;
        this.frameStartNum = frameStartNum;
        this.floor = floor;
        this.floorName = floorName;
    }

    public String getName() {
        return name;
    }


    public String getCode() {
        return code;
    }

    public String getFrameStartNum() {
        return frameStartNum;
    }

    public String getFloor() {
        return floor;
    }

    public String getFloorName() {
        return floorName;
    }
}
