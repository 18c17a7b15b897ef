/*
 * Mutable, public-field result of one OCR pass, as returned by the native calls in StationOcr. It
 * holds the recognised text, the virtual-number candidates with their confidence and position
 * lists, a code with its type, and the names of images to upload. The list fields stay null until
 * something assigns them.
 */
package com.dorridex.station;

import java.util.ArrayList;

/**
 * 文字结构
 */
public class OcrResult {
    //虚拟单号
    public String codeString;
    //虚拟单号的码类型
    public int codeType;
    public String extraInfo;
    public String extraParam;
    public String logInfo;
    //ocr识别的所有文字
    public String ocrTexts;
    //虚拟号的置信度列表
    public ArrayList<float[]> phoneConfidenceList;
    //虚拟号列表
    public ArrayList<String> phoneList;
    //虚拟号的位置信息列表
    public ArrayList<int[]> phonePositionList;
    //上传图片名
    public ArrayList<String> uploadImgList;

    /**
     * Starts as an empty string, unlike the other String fields, which start as null.
     */
    public String waybillCode = "";
    //货架号
    public String shelfCode = "";

    //是否外部停止
    public boolean stopFlag = false;

    public OcrResult() {
    }

    @Override
    public String toString() {
        // Lists print through ArrayList.toString, so float[] and int[] entries appear as array
        // identity strings, not as their numbers.
        return "OcrResult{" +
                "codeString='" + codeString + '\'' +
                ", codeType=" + codeType +
                ", extraInfo='" + extraInfo + '\'' +
                ", extraParam='" + extraParam + '\'' +
                ", logInfo='" + logInfo + '\'' +
                ", ocrTexts='" + ocrTexts + '\'' +
                ", phoneConfidenceList=" + phoneConfidenceList +
                ", phoneList=" + phoneList +
                ", phonePositionList=" + phonePositionList +
                ", uploadImgList=" + uploadImgList +
                ", waybillCode='" + waybillCode + '\'' +
                ", shelfCode='" + shelfCode + '\'' +
                ", stopFlag=" + stopFlag +
                '}';
    }
}
