/*
 * Lazily builds one shared wrapper over the app's private "soldier" preferences and reads string
 * settings through it; later getInstance calls reuse the first instance, whatever context they
 * pass.
 */
package com.xys.libzxing.zxing.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** String settings in the app's "soldier" preferences; a missing one reads as "". */
public class SharedPreferencesUtil {
    private static SharedPreferencesUtil instance;
    private final SharedPreferences sp;

    private SharedPreferencesUtil(Context context) {
        sp = context.getApplicationContext().getSharedPreferences("soldier", Context.MODE_PRIVATE);
    }

    public static synchronized SharedPreferencesUtil getInstance(Context context) {
        // The method is synchronized, so concurrent first calls still create only one instance.
        if (instance == null) {
            instance = new SharedPreferencesUtil(context);
        }
        return instance;
    }

    public String getStringValue(String key) {
        return sp.getString(key, "");
    }
}
