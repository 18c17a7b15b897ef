/*
 * Read-only record of three strings (taobaoCode, name and logoUrl), all set once in the
 * constructor and exposed through getters only.
 */
package com.xys.libzxing.zxing.entity;

/**
 * Delivery类，快递公司属性
 *
 */
public class Delivery {
    private String taobaoCode;
    private String name;
    private String logoUrl;

    public Delivery(String taobaoCode, String name, String logoUrl) {
        this.taobaoCode = taobaoCode;
        this.name = name;
        this.logoUrl = logoUrl;
    }

    public String getTaobaoCode() {
        return taobaoCode;
    }

    public String getName() {
        return name;
    }

    public String getLogoUrl() {
        return logoUrl;
    }
}
