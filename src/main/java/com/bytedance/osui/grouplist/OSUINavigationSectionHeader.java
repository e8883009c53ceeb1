package com.bytedance.osui.grouplist;

import android.content.Context;
import android.view.Gravity;

import com.bytedance.osui.common.OSUITextView;

/**
 * The title of an OSUISideNavigation section.
 */
public class OSUINavigationSectionHeader extends OSUITextView {
    /** textSize is in sp. */
    public OSUINavigationSectionHeader(Context context, CharSequence title, int textSize) {
        super(context);
        setText(title);
        setTextSize(textSize);
        setGravity(Gravity.CENTER_VERTICAL);
    }
}
