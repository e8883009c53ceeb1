package com.bytedance.osui.grouplist;

import android.content.Context;

import com.bytedance.osui.R;

/**
 * An item of OSUISideNavigation: its text takes the accent colour while the item is activated.
 */
public class OSUINavigationItem extends OSUICommonListItemView {
    public OSUINavigationItem(Context context) {
        super(context);
        getTextView().setTextColor(context.getColorStateList(R.color.osui_option_single_choice_text_color));
    }
}
