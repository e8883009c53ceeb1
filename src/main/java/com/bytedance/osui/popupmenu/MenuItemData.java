/*
 * Holds the settings for one popup menu row: its layout type, icon, title, message, title color,
 * check-icon tint and enabled flag. Each setter returns the same object, so calls can be chained.
 * OSUIMenuAdapter reads the values back through the getters when it binds a row. Icon, title and
 * message can each be given as an object or as a resource id. The adapter uses the object when it
 * is set (for text, when it is also non-empty) and falls back to the resource only otherwise.
 */
package com.bytedance.osui.popupmenu;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

public class MenuItemData {
    private MenuItemType mType;
    private CharSequence mTitle;
    private CharSequence mMessage;
    /**
     * 0 means the item has no title color of its own, and the adapter then restores the layout's
     * title colors.
     */
    private int mTitleColor = 0;
    private boolean mEnabled = true;
    private Drawable mIcon;
    /**
     * -1 marks an unset resource id in these three fields, and the adapter skips loading a
     * resource when it sees it.
     */
    private int mIconRes = -1;
    private int mTitleRes = -1;
    private int mMessageRes = -1;
    private ColorStateList mCheckIconColor;

    public MenuItemData(MenuItemType type) {
        this.mType = type;
    }

    /**
     * Changing the type switches both the layout and the view type the adapter uses for this row.
     */
    public MenuItemData setType(MenuItemType type) {
        this.mType = type;
        return this;
    }

    public MenuItemData setIcon(int resId) {
        this.mIconRes = resId;
        return this;
    }

    public MenuItemData setIcon(Drawable drawable) {
        this.mIcon = drawable;
        return this;
    }

    public MenuItemData setTitle(int resId) {
        this.mTitleRes = resId;
        return this;
    }

    public MenuItemData setTitle(CharSequence title) {
        this.mTitle = title;
        return this;
    }

    public MenuItemData setTitleColor(int color) {
        this.mTitleColor = color;
        return this;
    }

    public MenuItemData setMessage(int resId) {
        this.mMessageRes = resId;
        return this;
    }

    public MenuItemData setEnabled(boolean enable) {
        this.mEnabled = enable;
        return this;
    }

    public MenuItemData setMessage(CharSequence message) {
        this.mMessage = message;
        return this;
    }

    public MenuItemData setCheckIconColor(ColorStateList color) {
        this.mCheckIconColor = color;
        return this;
    }

    public MenuItemType getType() {
        return this.mType;
    }

    public Drawable getIcon() {
        return this.mIcon;
    }


    public CharSequence getTitle() {
        return this.mTitle;
    }

    public CharSequence getMessage() {
        return this.mMessage;
    }

    public int getIconRes() {
        return this.mIconRes;
    }

    public int getTitleRes() {
        return this.mTitleRes;
    }

    public int getMessageRes() {
        return this.mMessageRes;
    }

    public int getTitleColor() {
        return this.mTitleColor;
    }

    public ColorStateList getCheckIconColor() {
        return this.mCheckIconColor;
    }

    public boolean getEnabled() {
        return this.mEnabled;
    }
}
