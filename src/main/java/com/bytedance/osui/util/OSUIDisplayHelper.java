/*
 * Converts pixels to dp, rounding to the nearest: 3 px at density 2 gives (int)(1.5 + 0.5) = 2.
 */
package com.bytedance.osui.util;

import android.content.Context;

/**
 * Conversions between the screen's units.
 */
public class OSUIDisplayHelper {
    public static int px2dp(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
