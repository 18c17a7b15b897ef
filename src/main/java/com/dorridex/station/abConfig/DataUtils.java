/*
 * Static access to one replaceable ABProvider: each method forwards its arguments unchanged and
 * returns the provider's answer. Until setProvider runs, a DefaultABProvider answers, so lookups
 * yield the caller's default, getExtraData yields null and the other calls do nothing.
 */
package com.dorridex.station.abConfig;

import com.dorridex.station.UploadImageListener;

public class DataUtils {
    private static ABProvider provider = new DefaultABProvider();
    public static String getConfig(String configName,String defValue){
        return provider.getConfig(configName,defValue);
    }

    public static void uploadNativeTrace(String businessType, String callStack, String appStack,
                                         String extraMessage) {
        provider.uploadNativeTrace(businessType, callStack, appStack, extraMessage);
    }

    /**
     * Affects every later call in the process; passing null makes each forwarding method throw
     * NullPointerException.
     */
    public static void setProvider(ABProvider provider) {
        DataUtils.provider = provider;
    }

    public static boolean isHit(String testCode, boolean defValue){
        return provider.isHit(testCode,defValue);
    }
    public static void uploadImage(String remoteImgName, byte[] localImgPath, UploadImageListener listener){
        provider.uploadImage(remoteImgName, localImgPath, listener);
    }
    public static String getExtraData(){
        return provider.getExtraData();
    }
    public static void ocrRequest(String picPath,String tag){
        provider.ocrRequest(picPath,tag);
    }

    public static void kibanaReport(long operation, String msg){
        provider.kibanaReport(operation,msg);
    }

}
