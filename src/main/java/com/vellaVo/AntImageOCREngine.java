/*
 * Keeps an OCR engine for still bitmaps, initialised with the model file paths that
 * FileUtils.getFilePaths returns for a directory name. Construction first checks
 * READ_EXTERNAL_STORAGE. If that permission is missing or init fails, ocrEngine stays null and
 * newOcr returns empty results. One instance is cached in a static field. getInstance(context)
 * reuses whatever is cached, while getInstance(context, dir) releases the old engine and rebuilds
 * whenever dir differs.
 */
package com.vellaVo;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.ant.phone.xmedia.algorithm.OCR;
import com.vellaVo.tool.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class AntImageOCREngine {
    private static final String TAG = "AntImageOCREngine";
    private static AntImageOCREngine instance;
    /**
     * Null when permission was missing or init failed; newOcr checks this before every use.
     */
    private OCR ocrEngine = null;
    /**
     * Stays null for the default constructor; getInstance(context, dir) compares against it.
     */
    private String dir = null;
    /**
     * 使用默认模型目录 pda_phone_num
     *
     * @param context
     */
    public AntImageOCREngine(Context context) {
        // 检查存储读取权限
        if (!checkCameraPermission(context)) {
            Log.e(TAG, "无读写权限");
            return;
        }

        // Created before init so it can be released if init returns false.
        ocrEngine = new OCR();
        String[] files = FileUtils.getFilePaths(context, "pda_phone_num");

        OCR.Options options = new OCR.Options();
        // Passed to the engine as is; it differs from the string used by the directory
        // constructor.
        options.xnnConfig = "common:xnnnextgen=1|xNNSec:enginenames= ";
        boolean init = ocrEngine.init("cainiao", "", files, options);

        if (!init) {
            // The engine is released and dropped on failure, so the instance still exists but
            // isReady reports false.
            ocrEngine.release();
            this.ocrEngine = null;
            Log.i("AntImageOCREngine_", "AntOCREngine init fail");
        }else{
            Log.i(TAG,"AntImageOCREngine Init Success");
        }

    }

    /**
     * 使用指定的模型目录
     *
     * @param context
     * @param dir
     */
    public AntImageOCREngine(Context context, String dir) {
        this.dir = dir;
        // 检查存储读取权限
        if (!checkCameraPermission(context)){
            Log.i(TAG,"无读写权限");
            return;
        }
        ocrEngine = new OCR();
        String[] files = FileUtils.getFilePaths(context, dir);
        OCR.Options options = new OCR.Options();

        options.xnnConfig = "common:cpunum=2,common:xnnnextgen=1|xNNSec:enginenames=xInt8$";
        boolean init = ocrEngine.init("cainiao", "", files, options);
        if (!init) {
            ocrEngine.release();
            this.ocrEngine = null;
            Log.i(TAG,"AntOCREngine init fail");
        } else{
            Log.i(TAG,"AntOCREngine init success");

        }

    }

    /**
     * Despite its name, this method checks only READ_EXTERNAL_STORAGE.
     */
    private boolean checkCameraPermission(Context context) {
        int granted = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
        return granted == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns any cached instance, including one built with a directory; the context is used only
     * when none exists yet.
     */
    public static AntImageOCREngine getInstance(Context context) {
        if (instance == null) {
            instance = new AntImageOCREngine(context);
        }

        return instance;
    }

    public static AntImageOCREngine getInstance(Context context, String dir) {
        // TextUtils.equals treats null safely. Example: a cached default instance has dir null, so
        // a call with "pda_phone_num" rebuilds, even though the default constructor already loads
        // that directory.
        if (instance == null ||!TextUtils.equals(instance.dir,dir)) {
            // The old native engine is released before the reference is replaced.
            if (instance != null && instance.ocrEngine != null) {
                instance.ocrEngine.release();
            }
            instance = new AntImageOCREngine(context, dir);
        }

        return instance;
    }

    /**
     * getInstance never returns null here and creates a default instance if none exists, so this
     * reduces to checking ocrEngine.
     */
    public static boolean isReady(Context context) {
        return getInstance(context) != null && getInstance(context).ocrEngine != null;
    }

    /**
     *  识别图片中的文字
     * @param bitmap
     * @return
     */
    public Result newOcr(Bitmap bitmap) {
        // Timing covers only runBitMap; without an engine, costTime is 0 and both lists are empty.
        long start = System.currentTimeMillis();
        List<OCR.Result> result = new ArrayList<>();
        List<String> words = new ArrayList<>();
        long duration = 0L;
        OCR engine = ocrEngine;
        if (engine != null) {
            // runBitMap may return null, in which case Result.result is null while words is an
            // empty list.
            result = engine.runBitMap(bitmap, null, 0,null);
            long end = System.currentTimeMillis();
            duration = end - start;
            if (result != null) {
                for (OCR.Result oc : result
                ) {
                    words.add(oc.label);
                }
            }
        }


        return new Result(words,result,duration);
    }



    public static class Result {
        public List<String> words;
        public List<OCR.Result> result;
        public long costTime;
        public Result() {
        }

        public Result(List<String> words, List<OCR.Result> result, long costTime) {
            this.words = words;
            this.result = result;
            this.costTime = costTime;
        }
    }
}
