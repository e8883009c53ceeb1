package com.bytedance.osui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.bytedance.osui.common.OSUITextView;

/**
 * The kit's TextView for text placed by gravity, such as a snackbar's message.
 */
public class OSUIGravityTextView extends OSUITextView {
    public OSUIGravityTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
