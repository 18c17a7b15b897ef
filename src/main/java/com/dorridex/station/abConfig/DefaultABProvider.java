/*
 * Fallback ABProvider that does no work: getConfig and isHit hand back the caller's default,
 * getExtraData returns null, and the upload, trace, OCR and report methods return at once, so an
 * image-upload listener is never called.
 */
package com.dorridex.station.abConfig;

import com.dorridex.station.UploadImageListener;

public class DefaultABProvider implements ABProvider {
    @Override
    public String getConfig(String configName, String defValue) {
        return defValue;
    }

    @Override
    public boolean isHit(String testCode, boolean defValue) {
        return defValue;
    }

    @Override
    public void uploadNativeTrace(String businessType, String callStack, String appStack, String extraMessage) {

    }

    @Override
    public void uploadImage(String remoteImgName, byte[] localImgPath, UploadImageListener listener) {

    }

    @Override
    public String getExtraData() {
        return null;
    }

    @Override
    public void ocrRequest(String picPath, String tag) {

    }

    @Override
    public void kibanaReport(long operation, String msg) {

    }
}
