package io.dcloud.common.util;

import android.content.Context;

/** Stand-in for the DCloud HTML5+ runtime's reflection helper. */
public class ReflectUtils {
    /** The application of this process, found through android.app.ActivityThread. */
    public static Context getApplicationContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
