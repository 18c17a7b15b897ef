package com.pelrofen.exp.sdk.key;

import android.content.Context;

/**
 * Screen unit conversion for the scan screen.
 */
public class ScreenUtil {

    /** dp to whole pixels at the display's density, rounded. */
    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
