package com.dorridex.station;

/**
 * Callback pair: success reports the uploaded image URL, failure reports the original one.
 */
public interface UploadImageListener {
    /**
     * 上传成功
     * @param url 上传成功图片地址
     */
    void onUploadSuccess(String url);

    /**
     * 上传失败
     * @param url 失败图片原地址
     */
    void onUploadFailed(String url);
}
