/*
 * Routes NV21 frames to the shared AntVideoOCREngine and passes each result list to the Context.
 * That Context must implement OcrHandler, or the constructor throws ClassCastException.
 * SCAN_BARCODE and SCAN_MOBILE both run the same mobile ROI path, and any other mode returns
 * false. The ROI depends on the DeviceType given at construction.
 */
package com.vellaVo;

import android.content.Context;

import com.ant.phone.xmedia.algorithm.OCR;
import com.vellaVo.tool.DeviceType;
import com.vellaVo.tool.ScanMode;
import com.vellaVo.tool.model.NV21Frame;

import java.util.HashMap;
import java.util.List;

public class OCRController {
    private static final float[] DEFAULT_BARCODE_ROI = new float[]{-1.0F, -1.0F, -1.0F, -1.0F};
    /**
     * Four fractions passed to the engine after rotateROI swaps them; the _PHONE variant differs
     * in the second and fourth values.
     */
    private static final float[] DEFAULT_MOBILE_ROI = new float[]{0.1f, 0.3f, 0.8f, 0.4f};
    private static final float[] DEFAULT_MOBILE_ROI_PHONE = new float[]{0.1f, 0.35f, 0.8f, 0.28214997F};
    private static final int MSG_BIZ_TIMEOUT = 0;

    private static final int MSG_SYNC_IMAGE_PROCESS_AND_QUERY = 2;
    private static final int MSG_START_SCAN_BARCODE = 3;
    private static final int MSG_START_SCAN_MOBILE = 4;
    private static final int MSG_START_SCAN = 5;
    private static final int MSG_STOP_SCAN = 6;
    private ScanMode scanMode = ScanMode.SCAN_MOBILE;
    private float[] mobileROI;
    private DeviceType deviceType;
    private OcrHandler ocrHandler;

    public interface OcrHandler {
        void handleOcrResult(List<OCR.Result> result);
    }

    public Context context;

    public OCRController(Context context, DeviceType deviceType) {
        this.context = context;
        mobileROI = DEFAULT_MOBILE_ROI;
        // The cast fails at once if the context does not implement OcrHandler.
        ocrHandler = (OcrHandler) context;
        this.deviceType = deviceType;
        if(deviceType == DeviceType.ANDROID){
            mobileROI = DEFAULT_MOBILE_ROI_PHONE;
        }
    }

    /**
     * 抄码回传
     */
    public boolean onFrame(NV21Frame frame) {
        // scanMode starts as SCAN_MOBILE, so frames go to scanMobile by default.
        switch (scanMode) {
            case SCAN_BARCODE:
            case SCAN_MOBILE:
                return scanMobile(frame);
            default:
                break;
        }
        return false;
    }

    public boolean scanMobile(NV21Frame frame) {
        ocrMobile(frame);
        return true;
    }

    private String ocrMobile(NV21Frame frame) {
        // Looks up the engine for each frame. The handler is called on the same thread and also
        // receives an empty list when the engine is not ready.
        List<OCR.Result> ocrResult = AntVideoOCREngine.getInstance(context, deviceType).run(frame.data, frame.width, frame.height, frame.rotation, this.mobileROI);
        ocrHandler.handleOcrResult(ocrResult);

        // Always returns an empty string, and scanMobile always reports true whatever the OCR
        // found.
        return "";
    }

    public HashMap resultImage() {
       return AntVideoOCREngine.getInstance(context, deviceType).resultImage();
    }


    private void onOCRedMobile(String result) {

    }


    public void stopScanInner() {
    }
}
