package com.bytedance.osui.util;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;

/**
 * Resource helpers of the kit.
 */
public class OSUIResHelper {

    /**
     * Reads attrs through the theme when there is one (so theme attributes resolve), else through
     * the resources alone.
     */
    public static TypedArray obtainAttributes(Resources res, Resources.Theme theme, AttributeSet set, int[] attrs) {
        if (theme == null) {
            return res.obtainAttributes(set, attrs);
        }
        return theme.obtainStyledAttributes(set, attrs, 0, 0);
    }
}
