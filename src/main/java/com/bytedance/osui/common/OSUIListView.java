/*
 * A ListView that passes corner, border, shadow and size-limit settings to a layout helper, which
 * caps the measure specs in onMeasure and draws the border in dispatchDraw.
 */
package com.bytedance.osui.common;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The kit's ListView: round corners, a border, a shadow and size limits.
 */
public class OSUIListView extends ListView {
    private final OSUILayoutHelper mLayoutHelper = new OSUILayoutHelper(this);

    public OSUIListView(Context context) {
        this(context, null);
    }

    public OSUIListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public OSUIListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Returns whether the limit changed; a change asks for a new layout. */
    public boolean setWidthLimit(int widthLimit) {
        if (mLayoutHelper.setWidthLimit(widthLimit)) {
            requestLayout();
            return true;
        }
        return false;
    }

    /**
     * Works like setWidthLimit: only a changed limit asks for a new layout, and zero or less
     * removes the cap.
     */
    public boolean setHeightLimit(int heightLimit) {
        if (mLayoutHelper.setHeightLimit(heightLimit)) {
            requestLayout();
            return true;
        }
        return false;
    }

    public void setRadius(int radius) {
        mLayoutHelper.setRadius(radius);
    }

    public void setShowBorderOnlyBeforeL(boolean showBorderOnlyBeforeL) {
        mLayoutHelper.setShowBorderOnlyBeforeL(showBorderOnlyBeforeL);
    }

    public void setBorderColor(int borderColor) {
        mLayoutHelper.setBorderColor(borderColor);
    }

    public void setBorderWidth(int borderWidth) {
        mLayoutHelper.setBorderWidth(borderWidth);
    }

    /**
     * Sets the view's elevation directly; the shadow takes the shape of the outline that setRadius
     * chooses.
     */
    public void setShadowElevation(int elevation) {
        mLayoutHelper.setShadowElevation(elevation);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both specs are capped before the list measures, so a height limit of 300 turns an
        // AT_MOST 500 height into AT_MOST 300.
        super.onMeasure(mLayoutHelper.limitWidth(widthMeasureSpec), mLayoutHelper.limitHeight(heightMeasureSpec));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The border is drawn after the rows so it lies over them.
        super.dispatchDraw(canvas);
        mLayoutHelper.drawBorder(canvas);
    }
}
