/*
 * Holds the corner, border and size-limit state of one owner view. The radius is applied through
 * the owner's outline and clipping. The border is painted by drawBorder when an owner calls it
 * after drawing its content, and the limits are applied by limitWidth and limitHeight on the
 * owner's measure specs. The radius, border and flag setters invalidate the owner so it redraws.
 */
package com.bytedance.osui.common;

import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Round corners, border and size limits for the kit's views: the corners clip the view through its
 * outline, the border is drawn over the content, and the limits cap a measure spec.
 */
class OSUILayoutHelper {
    private final View mOwner;
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mRadius;
    private int mBorderWidth;
    private int mWidthLimit;
    private int mHeightLimit;
    private boolean mShowBorderOnlyBeforeL;

    OSUILayoutHelper(View owner) {
        mOwner = owner;
        mBorderPaint.setStyle(Paint.Style.STROKE);
    }

    void setRadius(int radius) {
        mRadius = radius;
        // The provider reads mRadius when the outline is asked for. A radius of zero or less falls
        // back to the background's outline with clipping off.
        mOwner.setOutlineProvider(radius <= 0 ? ViewOutlineProvider.BACKGROUND : new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), mRadius);
            }
        });
        mOwner.setClipToOutline(radius > 0);
        mOwner.invalidate();
    }

    void setBorderWidth(int borderWidth) {
        mBorderWidth = borderWidth;
        mOwner.invalidate();
    }

    void setBorderColor(int borderColor) {
        mBorderPaint.setColor(borderColor);
        mOwner.invalidate();
    }

    /** Above Lollipop the shadow outlines the view, so the border is left out. */
    void setShowBorderOnlyBeforeL(boolean showBorderOnlyBeforeL) {
        mShowBorderOnlyBeforeL = showBorderOnlyBeforeL;
        mOwner.invalidate();
    }

    void setShadowElevation(int elevation) {
        mOwner.setElevation(elevation);
    }

    /** Returns whether the limit changed. */
    boolean setWidthLimit(int widthLimit) {
        if (mWidthLimit == widthLimit) {
            return false;
        }
        mWidthLimit = widthLimit;
        return true;
    }

    boolean setHeightLimit(int heightLimit) {
        if (mHeightLimit == heightLimit) {
            return false;
        }
        mHeightLimit = heightLimit;
        return true;
    }

    int limitWidth(int widthMeasureSpec) {
        return limit(widthMeasureSpec, mWidthLimit);
    }

    int limitHeight(int heightMeasureSpec) {
        return limit(heightMeasureSpec, mHeightLimit);
    }

    /**
     * A limit of zero or less means no cap. Otherwise EXACTLY stays EXACTLY and other modes become
     * AT_MOST at the limit. With a limit of 300, AT_MOST 500 gives AT_MOST 300, EXACTLY 500 gives
     * EXACTLY 300, UNSPECIFIED gives AT_MOST 300, and AT_MOST 200 comes back unchanged.
     */
    private static int limit(int measureSpec, int limit) {
        if (limit <= 0) {
            return measureSpec;
        }
        int size = View.MeasureSpec.getSize(measureSpec);
        int mode = View.MeasureSpec.getMode(measureSpec);
        if (mode == View.MeasureSpec.UNSPECIFIED || size > limit) {
            return View.MeasureSpec.makeMeasureSpec(limit, mode == View.MeasureSpec.EXACTLY
                    ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST);
        }
        return measureSpec;
    }

    void drawBorder(Canvas canvas) {
        // Nothing is drawn while the width is zero or less, or while the only-before-L flag is
        // set.
        if (mBorderWidth <= 0 || mShowBorderOnlyBeforeL) {
            return;
        }
        mBorderPaint.setStrokeWidth(mBorderWidth);
        // The rectangle is inset by half the stroke so the whole stroke falls inside the view; a
        // width of 4 insets each edge by 2.
        float half = mBorderWidth / 2f;
        canvas.drawRoundRect(half, half, mOwner.getWidth() - half, mOwner.getHeight() - half,
                mRadius, mRadius, mBorderPaint);
    }
}
