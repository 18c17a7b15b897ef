/*
 * Runs OCR on NV21 camera frames inside a region of interest. The model directory and engine
 * config depend on DeviceType: PDA uses "pda_phone_num", and every other type uses "phone_num". A
 * single instance is cached, and the deviceType of later getInstance calls is ignored. If read
 * permission is missing (a toast is shown) or init fails, ocrEngine is null. Then run returns an
 * empty list and resultImage an empty map.
 */
package com.vellaVo;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.ant.phone.xmedia.algorithm.OCR;
import com.vellaVo.tool.DeviceType;
import com.vellaVo.tool.FileUtils;
import com.vellaVo.tool.NV21Frame;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AntVideoOCREngine {
    private static final String TAG = "AntOCREngine";
    private OCR ocrEngine;
    private static AntVideoOCREngine instance;

    /**
     * Only the first call creates the engine; later calls return it whatever deviceType they pass.
     */
    public static AntVideoOCREngine getInstance(Context context, DeviceType deviceType){
        if(instance == null){
            instance = new AntVideoOCREngine(context,deviceType);
        }
        return instance;
    }
    public AntVideoOCREngine(Context context, DeviceType deviceType) {
        // 检查存储读取权限
        if (!checkCameraPermission(context)) {
            Toast.makeText(context,"无外部存储读取权限，无法进行本地图像识别",Toast.LENGTH_SHORT).show();
            return;
        }

        ocrEngine = new OCR();
        String dir = "";
        String config = "";
        if(deviceType == DeviceType.PDA){
            dir = "pda_phone_num";
            config = "common:cpunum=4,common:xnnnextgen=1|xNNSec:enginenames=xInt8$";
        }else {
            dir = "phone_num";
            config = "common:xnnnextgen=1|xNNSec:enginenames= ";


        }
        String[] files = FileUtils.getFilePaths(context, dir);

        OCR.Options options = new OCR.Options();
        options.xnnConfig = config;
        boolean init = ocrEngine.init("cainiao", "", files, options);

        // On failure the engine is released and nulled, so run and resultImage fall back to empty
        // results.
        if (!init) {
            ocrEngine.release();
            this.ocrEngine = null;
            Log.e(TAG, "AntOCREngine init fail");
        }
    }

    /**
     * roi must have at least four elements, since rotateROI reads indexes 0 to 3 even when the
     * engine is ready.
     */
    public List<OCR.Result> run(byte[] data, int dataW, int dataH, int rotation, float[] roi) {
        if (ocrEngine == null) {
            return new ArrayList<>();
        }
        roi = rotateROI(roi);
        List<OCR.Result> results = ocrEngine.run(new NV21Frame(data, dataW, dataH), roi, rotation, (Map) null);
        return results;
    }

    /**
     * Swaps each pair of values into a new array without changing the input: {0.1, 0.3, 0.8, 0.4}
     * becomes {0.3, 0.1, 0.4, 0.8}.
     */
    public float[] rotateROI(float[] roi) {
        float[] newRoi = new float[4];
        newRoi[0] = roi[1];
        newRoi[1] = roi[0];
        newRoi[2] = roi[3];
        newRoi[3] = roi[2];

        return newRoi;
    }

    private boolean checkCameraPermission(Context context) {
        int granted = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
        return granted == PackageManager.PERMISSION_GRANTED;
    }

    public HashMap resultImage() {
        if (ocrEngine == null) {
            return new HashMap();
        }
        return ocrEngine.getExtraData();
    }
}
