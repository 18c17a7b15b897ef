/*
 * Connects Java to a native scanner library: the constructor loads the library, and the native
 * methods open and close a link with send and receive timeouts, send commands, read sensor data,
 * save images and set a preview surface. Connect passes the method names "net_distribute",
 * "net_responsion" and "PreViewCallBack" to the native side as strings, and these match the static
 * callback methods below. Those callbacks forward to listeners kept in static fields. So the
 * listener set most recently through any instance receives every callback.
 */
package com.newland.pdalibrary;

import android.content.Context;
import android.view.Surface;

public class Native {

    /**
     * Static, so each new instance overwrites the context that earlier instances stored.
     */
    private static Context                    mContext                                = null;
    private static IntentDef.OnCommDataReportListener   mOnCommDataReportListener = null;
    private static IntentDef.OnImageListener   mOnImageeportListener = null;



    /**
     * The two name strings must match the static callback methods of this class exactly, or the
     * native side cannot find them by name.
     */
    public native boolean JNI_InitNet(String ndkDistributeName,String ndkResponsionName,
                                      int iSendTimeOut,int iReceiveTimeOut);
    public native void JNI_NetDirectSend(int iCmdController,byte[] lpData, int nCount);
    public native boolean JNI_DeInitNet();
    public native String  JNI_GetSensorVersion();
    public native void JNI_NetGetSensorInfo(SensorInfo stRtnInfo );
    public native boolean JNI_SaveBmpDirect(String savePath);
    public native void JNI_SaveBmpPath(String savePath,boolean bsaveOrginImage);
    public native void JNI_SetSurface(Surface surface);
    public native void JNI_SetonPreviewFrame(String nCaller);

    public Native(Context context)
    {
        mContext = context;
        // 加载so库
        loadLibraries();
    }

    /**
     * Protected so a subclass can change which libraries are loaded; loadLibraries loads them in
     * array order.
     */
    protected String[] getLibraries() {
        return new String[] { "nlstools_jni" };
    }
    public void loadLibraries() {
        String[] arrayOfString = getLibraries();
        int j = arrayOfString.length;
        // The loop has no condition and ends only through the return once i reaches the array
        // length; System.loadLibrary throws UnsatisfiedLinkError if a library cannot be found.
        for (int i = 0;; i += 1)
        {
            if (i >= j) {
                return;
            }
            System.loadLibrary(arrayOfString[i]);
        }
    }

    /**
     * Reads the static listener once, so the null check and the call use the same object even if
     * the field changes in between.
     */
    public static void PreViewCallBack(byte[] imgdata,int size,int height,int dataformat,CodeCoordinate pCoor)
    {
        IntentDef.OnImageListener listener = mOnImageeportListener;
        if (listener != null)
            listener.OnPreViewCallBack(imgdata,size,height,dataformat,pCoor);
    }
    public void SetOnImageListener(IntentDef.OnImageListener callback) {
        mOnImageeportListener = callback;
    }
    /**
     * The result reflects only JNI_InitNet; the preview callback name is registered whether or not
     * that call succeeded.
     */
    public boolean Connect(int sendTimeOut, int receiveTimeOut){
        boolean nRtn = JNI_InitNet("net_distribute","net_responsion",
                sendTimeOut,receiveTimeOut);
        JNI_SetonPreviewFrame("PreViewCallBack");
        return nRtn;
    }
    public boolean DisConnect()
    {
        return JNI_DeInitNet();
    }

    /**
     * Always returns 0, whether or not a listener is set.
     */
    private static int net_distribute(int nType, byte[] lpData, int nCount)
    {
        int nRtn = 0;
        IntentDef.OnCommDataReportListener listener = mOnCommDataReportListener;
        if (listener != null)
        {
            listener.OnDistributeReport(nType, lpData, nCount);
        }
        return nRtn;
    }
    /**
     * Builds an AdjustResult from the five values only when a listener exists to receive it.
     */
    private static void on_adjust_result(int x,int y,int z,int i,int j){
        IntentDef.OnCommDataReportListener listener = mOnCommDataReportListener;
        if(listener!= null){
            AdjustResult stAdj = new AdjustResult(x,y,z,i,j);
            listener.OnAdjustResultCallback(stAdj);
        }
    }
    private static int net_responsion(int nType, byte[] lpData, int nCount)
    {
        int nRtn = 0;
        IntentDef.OnCommDataReportListener listener = mOnCommDataReportListener;
        if (listener != null)
        {
            listener.OnResponsionReport(nType, lpData, nCount);
        }

        return nRtn;
    }
    /**
     * Stored in a static field and shared by all instances.
     */
    public void SetInterface(IntentDef.OnCommDataReportListener callback) { mOnCommDataReportListener = callback; }
    public void SendDirect(int nCmd, byte[] lpData, int nCount)
    {
        JNI_NetDirectSend( nCmd, lpData, nCount);
    }
    public void GetSensorInfo(SensorInfo stRtnInfo)
    {
        JNI_NetGetSensorInfo(stRtnInfo);
    }

}
