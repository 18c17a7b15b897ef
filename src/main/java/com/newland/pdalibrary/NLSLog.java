package com.newland.pdalibrary;

import android.util.Log;

/**
 * Log lines of the scan library.
 */
public class NLSLog {
    private static final String TAG = "NLSLog";

    public static void Info(String msg) {
        Log.i(TAG, msg);
    }
}
