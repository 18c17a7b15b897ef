/*
 * Plain holder for one OCR-read mobile number, with a name and an image; setters fill all three,
 * and only the mobile has a getter.
 */
package com.vellaVo.hwocr;

import android.graphics.Bitmap;

/**
 * 华为OCR识别出的一个手机号：号码、号码前的短姓名和号码所在行的截图
 */
public class OcrResult {

    private String mobile;
    private String name;
    private Bitmap resultImage;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setResultImage(Bitmap resultImage) {
        this.resultImage = resultImage;
    }
}
