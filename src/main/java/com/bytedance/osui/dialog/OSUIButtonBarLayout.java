/*
 * Lays out dialog action buttons and reports its children in reverse order when the bar is not
 * horizontal. When stacking is allowed, each orientation change also resets every child's top
 * margin and width. The stacking margin and the allowStacking flag are read once from XML
 * attributes in the constructor. Requests to bring a child to front are ignored, so the child
 * order that getChildAt reverses stays fixed.
 */
package com.bytedance.osui.dialog;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.appcompat.widget.ButtonBarLayout;
import androidx.core.view.ViewCompat;

import com.bytedance.osui.R;

/**
 * A {@link ButtonBarLayout} that reverses the child order when not horizontal and applies a
 * margin between stacked children.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class OSUIButtonBarLayout extends ButtonBarLayout {

    /**
     * Read from ButtonBarLayout's allowStacking attribute, default false; when false,
     * setOrientation only passes the change to the parent.
     */
    private boolean mAllowStacking;
    /**
     * Top margin in pixels between stacked children; defaults to the osui_dimen_12_dp dimension.
     */
    public int mStackingItemMargin;

    public OSUIButtonBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    private void init(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {

        // 分配的间距
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.OSUIButtonBarLayout);
        int defStyleRes = 0;
        ViewCompat.saveAttributeDataForStyleable(this, context, R.styleable.OSUIButtonBarLayout, attrs, a, defStyleAttr, defStyleRes);
        mStackingItemMargin = a.getDimensionPixelOffset(R.styleable.OSUIButtonBarLayout_osui_stackingItemMargin,
                getResources().getDimensionPixelOffset(R.dimen.osui_dimen_12_dp));
        a.recycle();

        a = context.obtainStyledAttributes(attrs, R.styleable.ButtonBarLayout);
        mAllowStacking = a.getBoolean(R.styleable.ButtonBarLayout_allowStacking, false);
        a.recycle();
    }

    // 非水平排列时倒序返回子 view
    @Override
    public View getChildAt(int index) {
        // Example with three children in vertical orientation: index 0 returns child 2 and index 2
        // returns child 0.
        return super.getChildAt(getOrientation() == HORIZONTAL ? index : getChildCount() - 1 - index);
    }

    // 横竖切换时调整子 view 的上间距和宽度
    @Override
    public void setOrientation(int orientation) {
        // Compared before super.setOrientation, because afterwards getOrientation already returns
        // the new value.
        boolean doChanged = orientation != getOrientation();
        super.setOrientation(orientation);
        if (doChanged && mAllowStacking) {
            final int itemCount = getChildCount();
            for (int i = 0; i < itemCount; ++i) {
                // getChildAt is the reversed override and the new orientation is already in
                // effect, so when stacking, i == 0 is the last real child and its top margin is
                // left unchanged. Example: with 3 children, real children 1 and 0 get
                // mStackingItemMargin.
                final View child = getChildAt(i);
                MarginLayoutParams layoutParams = (MarginLayoutParams) child.getLayoutParams();
                boolean stacked = orientation == VERTICAL;
                if (stacked) {
                    if (i != 0) {
                        layoutParams.topMargin = mStackingItemMargin;
                    }
                } else {
                    layoutParams.topMargin = 0;
                }
                // Stacked children fill the width; side-by-side children wrap their content.
                layoutParams.width = stacked ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT;
                child.setLayoutParams(layoutParams);
            }
        }
    }

    // 忽略层级调整
    @Override
    public void bringChildToFront(View child) { }
}
