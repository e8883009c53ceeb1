/*
 * An ImageView whose corners are rounded by clipping to an outline; setRadius hands the radius to
 * a layout helper.
 */
package com.bytedance.osui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The kit's ImageView: round corners.
 */
public class OSUIImageView extends ImageView {
    private final OSUILayoutHelper mLayoutHelper = new OSUILayoutHelper(this);

    public OSUIImageView(Context context) {
        this(context, null);
    }

    public OSUIImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OSUIImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A radius of zero or less turns clipping off and returns to the background's outline.
     */
    public void setRadius(int radius) {
        mLayoutHelper.setRadius(radius);
    }
}
