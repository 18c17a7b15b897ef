/*
 * Read-only pair of strings; the constructor's second parameter, takeCode, is stored as
 * takeCodeFinal and read back through getTakeCodeFinal.
 */
package com.xys.libzxing.zxing.entity;

/**
 * Recipient类，取件码属性
 *
 */
public class Recipient {
    private String recipientNo;
    private String takeCodeFinal;

    public Recipient(String recipientNo, String takeCode) {
        this.recipientNo = recipientNo;
        this.takeCodeFinal = takeCode;
    }

    public String getRecipientNo() {
        return recipientNo;
    }

    public String getTakeCodeFinal() {
        return takeCodeFinal;
    }
}
