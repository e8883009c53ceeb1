package com.bytedance.osui.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

/**
 * The kit's popup window: a focusable PopupWindow whose content is set with view(View).
 */
public class OSUIPopup extends PopupWindow {
    public OSUIPopup(Context context, int width, int height) {
        super(context);
        setWidth(width);
        setHeight(height);
        setFocusable(true);
        // The content draws its own background and shadow.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public OSUIPopup view(View contentView) {
        setContentView(contentView);
        return this;
    }
}
