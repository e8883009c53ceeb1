/*
 * Builds a list row from plain views in its constructor. A content LinearLayout at the start holds
 * the icon and a vertical stack of text and detail, and the accessory sits at the end, centred
 * vertically. The icon, detail and accessory setters show or hide their view, so an unset one
 * takes no space.
 */
package com.bytedance.osui.grouplist;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.osui.R;

/**
 * A list row: an icon, a text with an optional detail line under it, and an accessory at the end.
 * The icon sits above the texts (ICON_GRAVITY_TOP) or before them (ICON_GRAVITY_START). Activating
 * the row activates its children, so state lists on them follow it.
 */
public class OSUICommonListItemView extends FrameLayout {
    public static final int ICON_GRAVITY_TOP = 0;
    public static final int ICON_GRAVITY_START = 1;
    public static final int ACCESSORY_TYPE_NONE = 0;
    public static final int ACCESSORY_TYPE_CHEVRON = 1;

    /**
     * Holds the icon and the text stack; its orientation decides whether the icon sits above or
     * before them.
     */
    private final LinearLayout mContent;
    private final ImageView mImageView;
    private final TextView mTextView;
    private final TextView mDetailTextView;
    private final ImageView mAccessoryView;

    public OSUICommonListItemView(Context context) {
        super(context);
        mContent = new LinearLayout(context);
        mImageView = new ImageView(context);
        mTextView = new TextView(context);
        mDetailTextView = new TextView(context);
        mAccessoryView = new ImageView(context);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.addView(mTextView);
        texts.addView(mDetailTextView);
        mContent.addView(mImageView);
        mContent.addView(texts);
        addView(mContent, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START));
        addView(mAccessoryView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL));
        // These calls hide the icon, detail and accessory until real values are set, and place the
        // icon before the texts.
        setOrientation(ICON_GRAVITY_START);
        setImageDrawable(null);
        setDetailText(null);
        setAccessoryType(ACCESSORY_TYPE_NONE);
        setClickable(true);
    }

    /**
     * Only ICON_GRAVITY_TOP stacks the icon above the texts, centred horizontally; any other value
     * places it before them, centred vertically.
     */
    public void setOrientation(int iconGravity) {
        boolean top = iconGravity == ICON_GRAVITY_TOP;
        mContent.setOrientation(top ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        mContent.setGravity(top ? Gravity.CENTER_HORIZONTAL : Gravity.CENTER_VERTICAL);
    }

    public void setImageDrawable(Drawable drawable) {
        mImageView.setImageDrawable(drawable);
        mImageView.setVisibility(drawable == null ? GONE : VISIBLE);
    }

    public void setText(CharSequence text) {
        mTextView.setText(text);
    }

    public CharSequence getText() {
        return mTextView.getText();
    }

    public void setDetailText(CharSequence detailText) {
        mDetailTextView.setText(detailText);
        // Null and empty both hide the line, so the main text stands alone; a later non-empty call
        // shows it again.
        mDetailTextView.setVisibility(TextUtils.isEmpty(detailText) ? GONE : VISIBLE);
    }

    public void setAccessoryType(int accessoryType) {
        // Any type other than ACCESSORY_TYPE_CHEVRON clears and hides the accessory.
        boolean chevron = accessoryType == ACCESSORY_TYPE_CHEVRON;
        mAccessoryView.setImageDrawable(chevron ? getContext().getDrawable(R.drawable.osui_svg_chip_right_arrow) : null);
        mAccessoryView.setVisibility(chevron ? VISIBLE : GONE);
    }

    /** In sp. */
    public void setTextSize(float size) {
        mTextView.setTextSize(size);
    }

    /**
     * Lets subclasses style the main text, as OSUINavigationItem does with its colour.
     */
    protected TextView getTextView() {
        return mTextView;
    }
}
