/*
 * An AppCompat EditText that passes press and enable changes to an OSUIAlphaHelper and reports
 * taps on its compound drawables. A touch that starts on a drawable side is recorded on
 * ACTION_DOWN and checked against each later event. It is reported to the listener on ACTION_UP
 * only if it never left that side. Tracking runs only while a listener is set, and every event
 * still reaches the superclass, so normal text editing is unaffected.
 */
package com.bytedance.osui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.IntDef;
import androidx.appcompat.widget.AppCompatEditText;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class OSUIEditText extends AppCompatEditText implements IOSUIAlpha {
    /**
     * Created on first use by getAlphaViewHelper and read only through it.
     */
    private OSUIAlphaHelper mAlphaHelper;

    /**
     * @hide
     */
    @IntDef({DRAWABLE_NONE, DRAWABLE_LEFT, DRAWABLE_TOP, DRAWABLE_RIGHT, DRAWABLE_BOTTOM})
    @Retention(RetentionPolicy.SOURCE)
    public @interface OSUIDrawableIndex {
    }

    public static final int DRAWABLE_NONE = 0;
    public static final int DRAWABLE_LEFT = 1;
    public static final int DRAWABLE_TOP = 2;
    public static final int DRAWABLE_RIGHT = 3;
    public static final int DRAWABLE_BOTTOM = 4;
    /**
     * Side touched by the current gesture; resetting it to DRAWABLE_NONE when the finger leaves
     * that side cancels the click.
     */
    private int mTouchedDrawable = DRAWABLE_NONE;
    private OnDrawableClickListener mOnDrawableClickListener;

    public OSUIEditText(Context context) {
        super(context);
        init(context, null, 0);
    }

    public OSUIEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public OSUIEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        // 默认不可用时改变不透明度，按下时不改变
        setChangeAlphaWhenDisable(true);
        setChangeAlphaWhenPress(false);
    }

    /**
     * 设置按钮按下时的不透明度是否变化
     *
     * @param changeAlphaWhenPress 按钮按下的时候是否改变不透明度
     */
    @Override
    public void setChangeAlphaWhenPress(boolean changeAlphaWhenPress) {
        getAlphaViewHelper().setChangeAlphaWhenPress(changeAlphaWhenPress);
    }

    /**
     * 设置不可用时的按钮不透明度是否变化
     *
     * @param changeAlphaWhenDisable 按钮不可用的时候是否改变不透明度
     */
    @Override
    public void setChangeAlphaWhenDisable(boolean changeAlphaWhenDisable) {
        getAlphaViewHelper().setChangeAlphaWhenDisable(changeAlphaWhenDisable);
    }

    /**
     * Builds the helper lazily so every setter and state callback shares one instance bound to
     * this view.
     */
    private OSUIAlphaHelper getAlphaViewHelper() {
        if (mAlphaHelper == null) {
            mAlphaHelper = new OSUIAlphaHelper(this);
        }
        return mAlphaHelper;
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // Forwarded after the superclass has updated the pressed state, passing the new value
        // along.
        getAlphaViewHelper().onPressedChanged(this, pressed);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        getAlphaViewHelper().onEnabledChanged(this, enabled);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mOnDrawableClickListener != null) {
            final float x = event.getX();
            final float y = event.getY();
            // A new gesture always replaces the previous side, so a value left from an earlier
            // gesture never fires.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mTouchedDrawable = getTouchedDrawable(x, y);
            } else {
                if (mTouchedDrawable != DRAWABLE_NONE) {
                    int newTouchedDrawable = getTouchedDrawable(x, y);
                    // Example: DOWN at x=10 with left compound padding 40 records DRAWABLE_LEFT. A
                    // MOVE at x=200 in a 300-wide view with right padding 40 yields DRAWABLE_NONE,
                    // so tracking is cleared and the later UP fires nothing.
                    if (newTouchedDrawable != mTouchedDrawable) {
                        mTouchedDrawable = DRAWABLE_NONE;
                    }

                    // Only the UP that ends the gesture fires; other actions such as ACTION_CANCEL
                    // never reach the listener.
                    if (mTouchedDrawable != DRAWABLE_NONE && event.getAction() == MotionEvent.ACTION_UP) {
                        mOnDrawableClickListener.onDrawableClick(this, mTouchedDrawable);
                    }
                }
            }
        }

        return super.onTouchEvent(event);
    }

    @OSUIDrawableIndex
    private int getTouchedDrawable(float x, float y) {
        int touchedDrawable = DRAWABLE_NONE;
        // Compound padding covers the padding plus the drawable and its gap, so these bounds mark
        // the drawable strips. Sides are tested left, right, top, bottom, so a corner touch counts
        // as left or right.
        if (x < getCompoundPaddingLeft()) {
            touchedDrawable = DRAWABLE_LEFT;
        } else if (x > getWidth() - getCompoundPaddingRight()) {
            touchedDrawable = DRAWABLE_RIGHT;
        } else if (y < getCompoundPaddingTop()) {
            touchedDrawable = DRAWABLE_TOP;
        } else if (y > getHeight() - getCompoundPaddingBottom()) {
            touchedDrawable = DRAWABLE_BOTTOM;
        }
        return touchedDrawable;
    }

    /**
     * 设置 EditText 的 Drawable 点击事件的回调
     *
     * @param l OnDrawableClickListener
     */
    public void setOnDrawableClickListener(OnDrawableClickListener l) {
        mOnDrawableClickListener = l;
    }

    /**
     * EditText的Drawable点击回调接口
     * <p>
     */
    public interface OnDrawableClickListener {
        /**
         * 当 EditText 的 Drawable 被点击时回调
         *
         * @param view   EditText
         * @param index  {@link OSUIDrawableIndex} Drawable 的位置
         */
        void onDrawableClick(View view, @OSUIDrawableIndex int index);
    }
}
