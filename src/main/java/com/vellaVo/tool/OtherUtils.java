package com.vellaVo.tool;

import android.util.Log;

public class OtherUtils {

    private static String TAG="OtherUtils";
    private static boolean isLoaded = false;

    /**
     * this function used to load libmmocr.so lib. if loading algorithm module success,  return true. otherwise return false.
     */
    public static boolean loadNativeLibrary() {
        // Loads at most once per process on success. After a failure isLoaded stays false, so
        // every later call retries.
        if (!isLoaded ) {
            try {
                System.loadLibrary("mmocr");
                Log.i(TAG, "load libmmocr.so successful");
                isLoaded  = true;
            } catch (Throwable e) {
                Log.i(TAG, "load libmmocr.so fail"+e.getMessage());
                isLoaded  = false;
            }
        }

        return isLoaded;
    }
}
