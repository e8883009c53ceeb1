/*
 * Stacks sections vertically. A Section collects item views made by the createItemView forms, and
 * its addTo adds an optional header, then each item followed by a separator except after the last,
 * and records the section in mSections. Every createItemView form ends in the six-argument one,
 * which fills in defaults for what a short form leaves out. Section's protected methods are the
 * hooks a subclass overrides to change the header view, where headers and items are added, and the
 * separators.
 */
package com.bytedance.osui.grouplist;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical list of sections, each an optional header followed by its item views. Subclasses pick
 * the item views through the createItemView forms and the header, placement and separators
 * through Section's hooks.
 */
public class OSUIGroupListView extends LinearLayout {
    public static final int SEPARATOR_STYLE_NONE = 0;
    public static final int SEPARATOR_STYLE_NORMAL = 1;

    /** Flat index, across all sections, of the item activated by default; -1 for none. */
    protected int mDefActivatedIndex = -1;
    /**
     * Holds sections in the order addTo was called; the views themselves live as this layout's
     * children.
     */
    protected List<Section> mSections = new ArrayList<>();

    public OSUIGroupListView(Context context) {
        this(context, null);
    }

    public OSUIGroupListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OSUIGroupListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    /** Called from the constructor, so a subclass's own fields are not yet initialised here. */
    protected void init(Context context, AttributeSet attrs, int defStyleAttr) {
        setOrientation(VERTICAL);
    }

    /**
     * Builds one row as a full-width child with the given height, either a pixel size or a layout
     * constant such as WRAP_CONTENT. A null drawable or detail hides that part of the row.
     */
    public OSUICommonListItemView createItemView(Drawable imageDrawable, CharSequence text, String detailText,
                                                 int iconGravity, int accessoryType, int itemHeight) {
        OSUICommonListItemView itemView = new OSUICommonListItemView(getContext());
        itemView.setOrientation(iconGravity);
        itemView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
        itemView.setImageDrawable(imageDrawable);
        itemView.setText(text);
        itemView.setDetailText(detailText);
        itemView.setAccessoryType(accessoryType);
        return itemView;
    }

    /**
     * Height defaults to WRAP_CONTENT.
     */
    public OSUICommonListItemView createItemView(Drawable imageDrawable, CharSequence text, String detailText,
                                                 int iconGravity, int accessoryType) {
        return createItemView(imageDrawable, text, detailText, iconGravity, accessoryType,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public OSUICommonListItemView createItemView(CharSequence text) {
        return createItemView(null, text, null, OSUICommonListItemView.ICON_GRAVITY_START,
                OSUICommonListItemView.ACCESSORY_TYPE_NONE);
    }

    /**
     * Makes a row with no icon, text or detail, only the gravity; fill it later through the item's
     * setters.
     */
    public OSUICommonListItemView createItemView(int iconGravity) {
        return createItemView(null, null, null, iconGravity, OSUICommonListItemView.ACCESSORY_TYPE_NONE);
    }

    public OSUICommonListItemView createItemView(Drawable imageDrawable, CharSequence text) {
        return createItemView(imageDrawable, text, null, OSUICommonListItemView.ICON_GRAVITY_START,
                OSUICommonListItemView.ACCESSORY_TYPE_NONE);
    }

    /**
     * A group of item views under an optional title. Fill it with addItemView, then addTo a list.
     */
    public static class Section {
        protected Context mContext;
        protected CharSequence mTitle;
        /**
         * Built by addTo on its first call and kept, so later calls reuse the same view.
         */
        protected View mTitleView;
        /** Without a title, an empty header still keeps the space between sections. */
        protected boolean mUseTitleViewForSectionSpace = true;
        protected List<OSUICommonListItemView> mItemViews = new ArrayList<>();

        public Section(Context context) {
            mContext = context;
        }

        public Section setTitle(CharSequence title) {
            mTitle = title;
            return this;
        }

        /** A null listener leaves the item's own click handling. */
        public Section addItemView(OSUICommonListItemView itemView, View.OnClickListener listener) {
            if (listener != null) {
                itemView.setOnClickListener(listener);
            }
            mItemViews.add(itemView);
            return this;
        }

        public void addTo(OSUIGroupListView listView) {
            // A header is made when there is a title or when the space flag is set; with neither,
            // the items follow the previous section directly.
            if (mTitleView == null && (!TextUtils.isEmpty(mTitle) || mUseTitleViewForSectionSpace)) {
                mTitleView = createSectionHeader(mTitle);
            }
            if (mTitleView != null) {
                addHeaderToList(listView);
            }
            // Each item is added before its separator, because addSeparator finds the item's place
            // in its parent and adds nothing when there is no parent.
            for (int i = 0; i < mItemViews.size(); i++) {
                OSUICommonListItemView itemView = mItemViews.get(i);
                addItemViewToList(listView, itemView);
                addSeparator(i, mItemViews.size(), itemView, SEPARATOR_STYLE_NORMAL);
            }
            listView.mSections.add(this);
        }

        public View createSectionHeader(CharSequence title) {
            TextView header = new TextView(mContext);
            header.setText(title);
            // This is 8 dp in pixels, rounded; at density 2.75 it is round(22.0) = 22 px on every
            // side.
            int padding = Math.round(8 * mContext.getResources().getDisplayMetrics().density);
            header.setPadding(padding, padding, padding, padding);
            return header;
        }

        protected void addItemViewToList(OSUIGroupListView listView, OSUICommonListItemView itemView) {
            listView.addView(itemView);
        }

        protected void addHeaderToList(OSUIGroupListView listView) {
            listView.addView(mTitleView);
        }

        /** A hairline under each item but the last, added right after the item. */
        protected void addSeparator(int position, int totalItemCount, OSUICommonListItemView itemView, int separatorStyle) {
            // For 3 items, positions 0 and 1 get a separator and position 2 does not; a detached
            // item gets none.
            if (separatorStyle == SEPARATOR_STYLE_NONE || position >= totalItemCount - 1
                    || !(itemView.getParent() instanceof ViewGroup)) {
                return;
            }
            ViewGroup parent = (ViewGroup) itemView.getParent();
            View separator = new View(mContext);
            separator.setBackgroundColor(0x1F000000);
            // The separator is inserted right after the item's index so it sits between this item
            // and the next, 1 px high across the full width.
            parent.addView(separator, parent.indexOfChild(itemView) + 1,
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
    }
}
