/*
 * Read-only pair of floor and floorName strings, both set in the constructor and read through
 * getters.
 */
package com.xys.libzxing.zxing.entity;

/**
 * Floor类，楼属性
 *
 */
public class Floor {
    private String floor;
    private String floorName;

    public Floor(String floor, String floorName) {
        this.floor = floor;
        this.floorName = floorName;
    }

    public String getFloor() {
        return floor;
    }

    public String getFloorName() {
        return floorName;
    }
}
