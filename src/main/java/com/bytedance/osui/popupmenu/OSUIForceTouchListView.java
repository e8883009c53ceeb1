package com.bytedance.osui.popupmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.bytedance.osui.common.OSUIListView;

public class OSUIForceTouchListView extends OSUIListView {

    private int mWidthLimit;
    private int mMinWidth;

    public OSUIForceTouchListView(Context context) {
        super(context);
    }

    public OSUIForceTouchListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OSUIForceTouchListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Always claims the touch stream, so item views never receive touch events; the list handles
     * presses and clicks itself.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        super.onInterceptTouchEvent(ev);
        return true;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // AT_MOST is swapped for UNSPECIFIED so the first pass measures content width
        // instead of filling the offered space. The second pass then fixes the width, clamped to
        // the bounds. The minimum is checked first, so it wins if it exceeds the limit. Example:
        // min 240, limit 360, content 500 gives 360.
        if (widthMode == MeasureSpec.AT_MOST) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.UNSPECIFIED);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (widthMode == MeasureSpec.AT_MOST) {
            int width = getMeasuredWidth();
            if (mMinWidth > 0 && width < mMinWidth) {
                width = mMinWidth;
            }else if (mWidthLimit > 0 && width > mWidthLimit) {
                width = mWidthLimit;
            }
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public boolean setWidthLimit(int widthLimit) {
        mWidthLimit = widthLimit;
        return true;
    }

    @Override
    public void setMinimumWidth(int minimumWidth) {
        mMinWidth = minimumWidth;
    }
}
