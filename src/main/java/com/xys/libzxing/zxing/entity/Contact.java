/*
 * Plain data holder for one list entry: a display name, its pinyin spelling, a section label and a
 * code. Every field stays null until its setter runs, and no setter checks or changes what it is
 * given.
 */
package com.xys.libzxing.zxing.entity;

/**
 * Contact类，快递公司列表项属性
 *
 */
public class Contact {
    private String name;
    private String pinyinName;
    private String phonebookLabel;
    private String code;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPinyinName() {
        return pinyinName;
    }

    public void setPinyinName(String pinyinName) {
        this.pinyinName = pinyinName;
    }

    /**
     * The section label; its first character is matched against the index alphabet.
     */
    public String getPhonebookLabel() {
        return phonebookLabel;
    }

    public void setPhonebookLabel(String phonebookLabel) {
        this.phonebookLabel = phonebookLabel;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
