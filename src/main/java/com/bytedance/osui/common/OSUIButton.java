/*
 * Forwards its press and enable changes to an alpha helper made on first use. The getter creates
 * the helper lazily because the superclass constructor can call setEnabled or setPressed before
 * this class's fields are set.
 */
package com.bytedance.osui.common;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * The kit's button: an AppCompat button that dims while pressed or disabled.
 */
public class OSUIButton extends AppCompatButton implements IOSUIAlpha {
    /**
     * Has no initializer, because one would run after the superclass constructor and replace a
     * helper made during it.
     */
    private OSUIAlphaHelper mAlphaHelper;

    public OSUIButton(Context context) {
        this(context, null);
    }

    public OSUIButton(Context context, AttributeSet attrs) {
        // buttonStyle is the theme attribute that supplies the default button look.
        this(context, attrs, androidx.appcompat.R.attr.buttonStyle);
    }

    public OSUIButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private OSUIAlphaHelper getAlphaHelper() {
        if (mAlphaHelper == null) {
            mAlphaHelper = new OSUIAlphaHelper(this);
        }
        return mAlphaHelper;
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        getAlphaHelper().onPressedChanged(this, pressed);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        getAlphaHelper().onEnabledChanged(this, enabled);
    }

    @Override
    public void setChangeAlphaWhenPress(boolean changeAlphaWhenPress) {
        getAlphaHelper().setChangeAlphaWhenPress(changeAlphaWhenPress);
    }

    @Override
    public void setChangeAlphaWhenDisable(boolean changeAlphaWhenDisable) {
        getAlphaHelper().setChangeAlphaWhenDisable(changeAlphaWhenDisable);
    }
}
