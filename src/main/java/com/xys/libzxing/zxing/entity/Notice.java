package com.xys.libzxing.zxing.entity;

/**
 * Notice类，通知方式属性
 *
 */
public class Notice {
    private int type;
    private String name;

    /**
     * type is the notice_type handed back to the caller; name is the text shown in the list.
     */
    public Notice(int type, String name) {
        this.type = type;
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}
