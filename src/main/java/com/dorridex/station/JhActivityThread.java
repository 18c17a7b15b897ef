/*
 * Returns the app Context from MainApplication.getContext(); if that call throws anything, the
 * error is logged and a newly constructed Application is returned instead.
 */
package com.dorridex.station;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import cn.xtgyl.soldier.MainApplication;

public class JhActivityThread {

    private static final String TAG = "JhActivityThread";

    public static Context getApplication() {
        Context app;
        try {
            app = MainApplication.getContext();
        } catch (Throwable th) {
            Log.e(TAG, "getApplication", th);
            app = new Application();
        }
        return app;
    }
}
