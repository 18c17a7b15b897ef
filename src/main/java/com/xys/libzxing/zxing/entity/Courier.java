/*
 * Holds one courier record fixed at construction: int id, courierId and status plus name, mobile
 * and logo strings, each with a getter and none with a setter. The name field and its getter keep
 * the spelling nanme, as in getNanme.
 */
package com.xys.libzxing.zxing.entity;

/**
 * Courier类，快递公司属性
 *
 */
public class Courier {
    private int id;
    private int courierId;
    private int status;
    private String nanme;
    private String mobile;
    private String logo;

    public Courier( int id,int courierId,int status,String nanme, String mobile, String logo) {
        this.id = id;
        this.courierId = courierId;
        this.status = status;
        this.nanme = nanme;
        this.mobile = mobile;
        this.logo = logo;
    }

    public int getId(){
        return id;
    }

    public int getCourierId(){
        return courierId;
    }

    public int getStatus() {
        return status;
    }

    public String getNanme() {
        return nanme;
    }

    public String getMobile() {
        return mobile;
    }

    public String getLogo() {
        return logo;
    }
}
