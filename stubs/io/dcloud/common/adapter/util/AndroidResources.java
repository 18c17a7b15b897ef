package io.dcloud.common.adapter.util;

import io.dcloud.common.util.ReflectUtils;

/** Stand-in for the DCloud HTML5+ runtime's resource helper: the app's resources, without a Context. */
public class AndroidResources {
    public static String getString(int id) {
        return ReflectUtils.getApplicationContext().getResources().getString(id);
    }
}
