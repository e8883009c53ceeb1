/*
 * A ConstraintLayout under the kit's name that adds no behaviour; its constructors chain to the
 * three-argument form with no default style attribute.
 */
package com.bytedance.osui.common;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * The kit's ConstraintLayout.
 */
public class OSUIConstraintLayout extends ConstraintLayout {
    public OSUIConstraintLayout(Context context) {
        this(context, null);
    }

    public OSUIConstraintLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OSUIConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
