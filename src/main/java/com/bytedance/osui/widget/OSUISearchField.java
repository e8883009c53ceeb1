/*
 * Search text field whose right compound drawable serves as a clear button and shows only while
 * the field holds text. Assigned drawables are kept in fields and reapplied through
 * updateCompoundDrawables, which drops the right one when the text is empty. Tapping that drawable
 * clears the text. The text watcher, registered while attached, then hides the drawable again.
 */
package com.bytedance.osui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;

import com.bytedance.osui.R;
import com.bytedance.osui.common.OSUIEditText;
import com.bytedance.osui.compat.OSUICompatEditText;

public class OSUISearchField extends OSUICompatEditText implements
        OSUIEditText.OnDrawableClickListener,
        TextWatcher  {
    /**
     * Drawables last passed to setCompoundDrawables. Having no initializers, they keep any values
     * stored during superclass construction.
     */
    private Drawable mLeftDrawable;
    private Drawable mTopDrawable;
    private Drawable mRightDrawable;
    private Drawable mBottomDrawable;

    public OSUISearchField(Context context) {
        this(context, null);
    }

    public OSUISearchField(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.OSUISearchFieldStyle);
    }

    public OSUISearchField(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The field listens for taps on its own drawables so the right one can act as the clear
        // button.
        setOnDrawableClickListener(this);
        updateCompoundDrawables();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        addTextChangedListener(this);
        // Text set while detached reached no listener, so the drawables are brought up to date.
        updateCompoundDrawables();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeTextChangedListener(this);
    }

    @Override
    public void setCompoundDrawables(Drawable left, Drawable top,
                                     Drawable right, Drawable bottom) {
        // All four drawables are kept. updateCompoundDrawables decides whether the right one
        // appears.
        mRightDrawable = right;
        mLeftDrawable = left;
        mTopDrawable = top;
        mBottomDrawable = bottom;
        updateCompoundDrawables();
    }

    @Override
    public void onDrawableClick(View v, int which) {
        if (which == OSUIEditText.DRAWABLE_RIGHT) {
            // While attached, clearing triggers afterTextChanged, which removes the right
            // drawable.
            setText(null);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        updateCompoundDrawables();
    }

    private void updateCompoundDrawables(){
        String text = String.valueOf(getText());
        // For example, text "ab" keeps the right drawable, and an empty field passes null in its
        // place.
        boolean showRight = !TextUtils.isEmpty(text);
        // Calls the superclass directly, because the override would store null as the right
        // drawable and lose it.
        super.setCompoundDrawables(mLeftDrawable, mTopDrawable,
                showRight ? mRightDrawable : null, mBottomDrawable);
    }
}
