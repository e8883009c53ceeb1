/*
 * A RelativeLayout whose corners are clipped by a radius and whose border is drawn over its
 * children after they draw.
 */
package com.bytedance.osui.common;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The kit's RelativeLayout: round corners and a border.
 */
public class OSUIRelativeLayout extends RelativeLayout {
    private final OSUILayoutHelper mLayoutHelper = new OSUILayoutHelper(this);

    public OSUIRelativeLayout(Context context) {
        this(context, null);
    }

    public OSUIRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OSUIRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // ViewGroups skip their own drawing by default; clearing that flag lets this view's draw
        // pass run.
        setWillNotDraw(false);
    }

    public void setRadius(int radius) {
        mLayoutHelper.setRadius(radius);
    }

    public void setBorderWidth(int borderWidth) {
        mLayoutHelper.setBorderWidth(borderWidth);
    }

    public void setBorderColor(int borderColor) {
        mLayoutHelper.setBorderColor(borderColor);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, then the border, so the border stays on top.
        super.dispatchDraw(canvas);
        mLayoutHelper.drawBorder(canvas);
    }
}
