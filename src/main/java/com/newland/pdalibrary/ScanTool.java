/*
 * Runs one scanner session on top of Native and turns its reports into Android Handler messages.
 * The constructor loads the native library and registers this object as the communication
 * listener. Connect opens the link, waits 100 ms and then requests sensor information with command
 * 0x201. Reports become messages: link loss is 545, hardware init failure 546, responses 0x201 and
 * 0x20F, and adjust results 0x223. Events that arrive before setHandler is called are dropped.
 */
package com.newland.pdalibrary;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Surface;

public class ScanTool implements IntentDef.OnCommDataReportListener {
    private boolean mIsConnect = false;
    /**
     * Null until GetSensorInfoFromNet first fills it; later calls refill the same object in place.
     */
    public SensorInfo mSensorInfo = null;
    private Native mnetcore = null;
    private Context mContext = null;
    private Handler mHandler = null;

    private int mAdjust = 1;

    public ScanTool(Context context){
        mContext = context;
        mnetcore = new Native(mContext);
        mnetcore.SetInterface(this);
    }
    public void SetOnImageListener(IntentDef.OnImageListener calllback){
        mnetcore.SetOnImageListener(calllback);
    }
    public void Connect(int sendTimeOut, int receiveTimeOut)
    {
        // The boolean result of Native.Connect is not checked, so mIsConnect becomes true whether
        // the native init succeeded or not.
        mnetcore.Connect(sendTimeOut, receiveTimeOut);
        mIsConnect = true;
        try {
            // Blocks the calling thread for 100 ms before the sensor request; if interrupted, the
            // stack trace is printed and Connect goes on.
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        GetSenorInfo();
    }
    public void Disconnect(){
        mIsConnect = false;
        mnetcore.DisConnect();
    }
    public void setSurface(Surface surface){
        mnetcore.JNI_SetSurface(surface);
    }
    public void setHandler(Handler missageHandler)
    {
        mHandler = missageHandler;
    }
    public void GetSenorInfo(){
        //请求在线的传感器信息
        mnetcore.JNI_NetDirectSend(0x201, null, 0);
    }
    public SensorInfo GetSensorInfoFromLocal(){
        return mSensorInfo;
    }
    public SensorInfo GetSensorInfoFromNet(){
        if(mSensorInfo == null)
            mSensorInfo = new SensorInfo();
        mnetcore.GetSensorInfo(mSensorInfo);
        return mSensorInfo;
    }
    public boolean IsConnect(){
        return mIsConnect;
    }
    @Override
    public void OnDistributeReport(int nCmd, byte[] lpData, int nCount) {
        // The handler is read once so the null check and the send use the same object.
        Handler handler = mHandler;
        switch (nCmd)
        {
            case 0x221:
                //掉线了
                if (handler != null)
                {
                    // 545 is 0x221 in decimal and 546 is 0x222, so the message code equals the
                    // command number.
                    handler.sendEmptyMessage(545);
                }
                break;
            case 0x222:
                //硬件初始化失败,联系管理员
                if (handler != null)
                {
                    handler.sendEmptyMessage(546);
                }

                break;
        }
    }
    @Override
    public void OnResponsionReport(int nCmd, byte[] lpData, int nCount) {

        NLSLog.Info("OnResponsionReport cmd :"+nCmd);
        Handler handler = mHandler;
        switch (nCmd)
        {
            case 0x201:
                if (handler != null)
                {
                    handler.sendEmptyMessage(0x201);
                }
                break;

            case 0x20F:{
                if(handler == null)
                    break;
                // Message.obtain(handler) sets the target that sendToTarget delivers to; arg1
                // holds the byte count and obj holds the same array reference that the native
                // callback passed in.
                Message msg = Message.obtain(handler);
                msg.what = 0x20F;
                msg.arg1 = nCount;
                msg.obj = lpData;
                msg.sendToTarget();
            }
            break;
        }
    }
    @Override
    public void OnAdjustResultCallback(AdjustResult adjustResult){
        Handler handler = mHandler;
        if(handler == null) return;
        Message msg = Message.obtain(handler);
        msg.what = 0x223;
        msg.obj = adjustResult;
        msg.sendToTarget();

    }
    public void SaveBmpPath(String savePath,boolean bsaveOrginImage){
        mnetcore.JNI_SaveBmpPath(savePath,bsaveOrginImage);
    }
    public void sendSensorAdjust(){
        // Sends command 0x20F with the two-byte payload {1, 0}; the matching response is handled
        // by the 0x20F case in OnResponsionReport.
        mAdjust = 0;
        byte bAdjust[] = new byte[2];
        bAdjust[0] = 1;
        bAdjust[1] = 0;

        mnetcore.JNI_NetDirectSend(0x20F,bAdjust,bAdjust.length);
    }
    /**
     * Both this method and setLightDuration return false without touching the device.
     */
    public boolean writeI2C(int addr, int value)
    {
        return false;
    }
    public boolean setLightDuration(int nDuration){
        return false;
    }
}
