/*
 * Host-supplied services: config and experiment lookups that take a fallback default, trace
 * uploads, OCR requests, reports, and image upload answered through UploadImageListener.
 */
package com.dorridex.station.abConfig;

import com.dorridex.station.UploadImageListener;

public interface ABProvider {
    String getConfig(String configName,String defValue);
    boolean isHit(String testCode, boolean defValue);
    void uploadNativeTrace(String businessType, String callStack, String appStack,
                           String extraMessage);

    void uploadImage(String remoteImgName,byte[] localImgPath,UploadImageListener listener);

    String getExtraData();

    void ocrRequest(String picPath,String tag);
    void kibanaReport(long operation, String msg);
}
