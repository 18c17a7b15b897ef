/*
 * Read-only record of an int userId with shopName and townCode strings, all fixed by the
 * constructor and read through getters.
 */
package com.xys.libzxing.zxing.entity;

/**
 * NextStation类，下一站点属性
 *
 */
public class NextStation {
    private int userId;
    private String shopName;
    private String  townCode;

    public NextStation(int userId, String shopName, String townCode) {
        this.userId = userId;
        this.shopName = shopName;
        this.townCode = townCode;
    }

    public int getUserId(){
        return userId;
    }

    public String getShopName() {
        return shopName;
    }

    public String getTownCode() {
        return townCode;
    }

}
