/*
 * Lists the kinds of row a popup menu can show, pairing each kind with a layout resource and a
 * number.
 */
package com.bytedance.osui.popupmenu;

import com.bytedance.osui.R;

public enum MenuItemType {
    TYPE_DIVIDER(0, R.layout.osui_item_divider),
    TYPE_TITLE(1, R.layout.osui_item_title),
    TYPE_TITLE_CHECK(2, R.layout.osui_item_title_check),
    TYPE_ICON_TITLE(3, R.layout.osui_item_icon_title),
    TYPE_ICON_TITLE_CHECK(4,R.layout.osui_item_icon_title_check),
    TYPE_TITLE_MESSAGE(5, R.layout.osui_item_title_message),
    TYPE_TITLE_MESSAGE_CHECK(6, R.layout.osui_item_title_message_check),
    TYPE_ICON_TITLE_MESSAGE(7, R.layout.osui_item_icon_title_message),
    TYPE_ICON_TITLE_MESSAGE_CHECK(8, R.layout.osui_item_icon_title_message_check);

    /**
     * typeNum is returned as the adapter's view type, so the numbers must stay distinct and run
     * from 0 to one less than the number of constants.
     */
    MenuItemType(int typeNum, int resId) {
        this.typeNum = typeNum;
        this.resId = resId;
    }

    private int typeNum;
    private int resId;

    public int getTypeNum() {
        return this.typeNum;
    }

    public int getResId() {
        return resId;
    }
}
