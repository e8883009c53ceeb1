/*
 * An AppCompat TextView under the kit's name; the two-argument constructor takes the theme's
 * textViewStyle as its default style, and no behaviour is added.
 */
package com.bytedance.osui.common;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The kit's TextView.
 */
public class OSUITextView extends AppCompatTextView {
    public OSUITextView(Context context) {
        this(context, null);
    }

    public OSUITextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public OSUITextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
