/*
 * Converts between pixels and dp or sp by dividing or multiplying by the display density. At
 * density 2.0, 24 px is 12 dp.
 */
package com.dormenix.edus.base.utils;

import android.content.Context;

public class DensityUtil {

    public static float px2dip(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    public static float px2sp(Context context, float px) {
        // scaledDensity also includes the user's font scale.
        return px / context.getResources().getDisplayMetrics().scaledDensity;
    }

    public static float dip2px(Context context, float dip) {
        return dip * context.getResources().getDisplayMetrics().density;
    }
}
