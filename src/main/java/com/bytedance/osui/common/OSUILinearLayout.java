/*
 * A LinearLayout under the kit's name that adds no behaviour; each constructor ends in the
 * superclass's three-argument one with no default style attribute.
 */
package com.bytedance.osui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The kit's LinearLayout.
 */
public class OSUILinearLayout extends LinearLayout {
    public OSUILinearLayout(Context context) {
        this(context, null);
    }

    public OSUILinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OSUILinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
