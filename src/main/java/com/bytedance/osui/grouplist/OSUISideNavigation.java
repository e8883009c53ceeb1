/*
 * Builds a side navigation list on top of OSUIGroupListView. Styled attributes read in init can
 * add a header text view and then a search field as children, and they set item sizes and the
 * default activated index. Items from the createItemView overloads are added through OSUISection,
 * which attaches the shared click listener and the margins read from attributes. Clicks go through
 * updateItemState, which keeps one activated item in mLastSelectedItem and reports selections and
 * reselections to optional listeners. Item margins and header sizes live in static fields, so the
 * instance that ran init last sets them for every OSUISection.
 */
package com.bytedance.osui.grouplist;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.osui.R;
import com.bytedance.osui.common.OSUITextView;
import com.bytedance.osui.util.OSUIDisplayHelper;
import com.bytedance.osui.widget.OSUISearchField;

/**
 * SideNavigation
 * 可以承载的信息包括：
 * 一级标题
 * 搜索框
 * 分类标题
 * 标题文本
 * 状态文本
 */
public class OSUISideNavigation extends OSUIGroupListView {

    private int mHeaderTextMarginBottom;
    private int mHeaderHintTextMarginBottom;
    private CharSequence mHeaderHintText;
    private CharSequence mHeaderText;
    /**
     * Set only when osui_header_text is non-empty; otherwise it stays null and getHeaderTextView
     * returns null.
     */
    private TextView mHeaderTextView;
    /**
     * Set only when the osui_header_search_hint attribute is present; otherwise getHeadSearchFiled
     * returns null.
     */
    private OSUISearchField mHeaderSearchFiled;
    private OnItemSelectedListener mItemSelectedListener;
    private OnItemReselectedListener mItemReselectedListener;
    /**
     * The single activated item, or null before any selection or after clearActivatedState;
     * updateItemState compares against it by identity.
     */
    private View mLastSelectedItem;
    /**
     * Static, so these are shared by all instances and overwritten on every init; OSUISection, a
     * static nested class, reads them directly.
     */
    private static int sItemTopMargin;
    private static int sItemBottomMargin;
    private static int sHeaderHeight;
    private static int sHeaderTextSize;
    private static int sHeaderTopMargin;
    private static int sHeaderBottomMargin;
    private int mItemHeight;
    private int mItemHeightHigher;
    private int mItemTextSize;
    private int mHeaderTextHeight;
    // 点击导航项时更新选中状态
    private View.OnClickListener mItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only OSUINavigationItem views change selection; clicks on any other view are
            // ignored.
            if (v instanceof OSUINavigationItem) {
                updateItemState(v);
            }
        }
    };

    public OSUISideNavigation(Context context) {
        this(context, null);
    }

    public OSUISideNavigation(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.OSUISideNavigationStyle);
    }

    public OSUISideNavigation(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init(Context context, AttributeSet attrs, int defStyleAttr) {
        super.init(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.OSUISideNavigation, defStyleAttr, 0);
        // A missing height attribute falls back to WRAP_CONTENT, which later becomes the item
        // LayoutParams height; the higher variant and the text size fall back to 0.
        mItemHeight = a.getDimensionPixelSize(R.styleable.OSUISideNavigation_osui_item_height, ViewGroup.LayoutParams.WRAP_CONTENT);
        mItemHeightHigher = a.getDimensionPixelSize(R.styleable.OSUISideNavigation_osui_item_height_higher, 0);
        mItemTextSize = a.getDimensionPixelSize(R.styleable.OSUISideNavigation_osui_item_text_size, 0);

        mHeaderTextMarginBottom = a.getDimensionPixelOffset(R.styleable.OSUISideNavigation_osui_header_text_marginBottom,
                context.getResources().getDimensionPixelSize(R.dimen.osui_side_navigation_header_text_marginBottom));
        mHeaderHintTextMarginBottom = a.getDimensionPixelOffset(R.styleable.OSUISideNavigation_osui_header_search_hint_marginBottom,
                context.getResources().getDimensionPixelSize(R.dimen.osui_side_navigation_header_search_hintText_marginBottom));
        mHeaderTextHeight = context.getResources().getDimensionPixelSize(R.dimen.osui_side_navigation_header_text_height);

        mHeaderText = a.getText(R.styleable.OSUISideNavigation_osui_header_text);
        // Empty or missing text adds no header view, while the search field below is added
        // whenever the hint attribute exists, even with an empty value.
        if(!TextUtils.isEmpty(mHeaderText)){
            addHeaderText();
        }
        if(a.hasValue(R.styleable.OSUISideNavigation_osui_header_search_hint)){
            mHeaderHintText = a.getText(R.styleable.OSUISideNavigation_osui_header_search_hint);
            addHeaderSearchFiled();
        }
        // Read after the header views are created; these values only affect sections added
        // afterwards through OSUISection.
        sItemTopMargin = a.getDimensionPixelSize(R.styleable.OSUISideNavigation_osui_item_top_margin,0);
        sItemBottomMargin = a.getDimensionPixelSize(R.styleable.OSUISideNavigation_osui_item_bottom_margin,0);
        sHeaderHeight = a.getDimensionPixelSize(R.styleable.OSUISideNavigation_osui_header_height,0);
        sHeaderTextSize = a.getDimensionPixelSize(R.styleable.OSUISideNavigation_osui_section_header_text_size,0);
        sHeaderTopMargin = a.getDimensionPixelSize(R.styleable.OSUISideNavigation_osui_header_top_margin,0);
        sHeaderBottomMargin = a.getDimensionPixelSize(R.styleable.OSUISideNavigation_osui_header_bottom_margin,0);
        // Without the attribute, mDefActivatedIndex keeps the base class value; -1 means
        // updateActivatedItem activates nothing.
        if (a.hasValue(R.styleable.OSUISideNavigation_osui_defActivatedTab)) {
            mDefActivatedIndex = a.getInt(R.styleable.OSUISideNavigation_osui_defActivatedTab, -1);
        }
        a.recycle();
    }
    private void addHeaderText(){
        ContextThemeWrapper ctw = new ContextThemeWrapper(getContext(), R.style.OSUIWidget_SideNavigation_HeaderText);
        OSUITextView headerText = new OSUITextView(ctw,null,-1);
        headerText.setText(mHeaderText);
        // Height is fixed to the header text height dimension, and the bottom margin comes from
        // the attribute or the dimension fallback.
        LinearLayout.LayoutParams layoutParams = generateDefaultLayoutParams();
        layoutParams.bottomMargin=mHeaderTextMarginBottom;
        layoutParams.height=mHeaderTextHeight;
        addView(headerText,layoutParams);
        mHeaderTextView = headerText;
    }
    private void addHeaderSearchFiled(){
        OSUISearchField searchFiled = new OSUISearchField(getContext());
        searchFiled.setHint(mHeaderHintText);
        LinearLayout.LayoutParams layoutParams = generateDefaultLayoutParams();
        layoutParams.bottomMargin=mHeaderHintTextMarginBottom;
        addView(searchFiled,layoutParams);
        mHeaderSearchFiled = searchFiled;
    }

    public TextView getHeaderTextView(){
        return mHeaderTextView;
    }

    public EditText getHeadSearchFiled(){
        return mHeaderSearchFiled;
    }

    @Override
    public OSUINavigationItem createItemView(Drawable imageDrawable, CharSequence text, String detailText, int iconGravity, int accessoryType, int itemHeight){
        OSUINavigationItem itemView = new OSUINavigationItem(getContext());
        itemView.setOrientation(iconGravity);
        itemView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
        itemView.setImageDrawable(imageDrawable);
        itemView.setText(text);
        itemView.setDetailText(detailText);
        itemView.setAccessoryType(accessoryType);
        // mItemTextSize is kept in pixels and converted to dp before setTextSize.
        itemView.setTextSize(OSUIDisplayHelper.px2dp(getContext(),mItemTextSize));
        return itemView;
    }

    @Override
    public OSUINavigationItem createItemView(Drawable imageDrawable, CharSequence text, String detailText, int iconGravity, int accessoryType) {
        // Icon gravity 0 picks mItemHeightHigher and any other value picks mItemHeight; the
        // text-only and image-plus-text overloads pass 1 and so get mItemHeight, while
        // createItemView(orientation) passes its argument through.
        if(iconGravity == 0){
            return createItemView(imageDrawable, text, detailText, iconGravity, accessoryType, mItemHeightHigher);
        }else{
            return createItemView(imageDrawable, text, detailText, iconGravity, accessoryType, mItemHeight);
        }

    }

    @Override
    public OSUINavigationItem createItemView(CharSequence text) {
        return createItemView(null, text, null, 1, 0);
    }

    @Override
    public OSUINavigationItem createItemView(int orientation) {
        return createItemView(null, null, null, orientation, 0);
    }

    @Override
    public OSUINavigationItem createItemView(Drawable imageDrawable, CharSequence text) {
        return createItemView(imageDrawable, text, null, 1, 0);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-applies the default index on every attach; if that item is already mLastSelectedItem,
        // updateItemState reports it as a reselection.
        updateActivatedItem();
    }

    public void setDefActivatedIndex(int index) {
        // Takes effect on the next attach or the next explicit updateActivatedItem call, not
        // immediately.
        mDefActivatedIndex = index;
    }

    public void updateActivatedItem() {
        if (mDefActivatedIndex != -1) {
            OSUICommonListItemView item = getListItemByIndex(mDefActivatedIndex);
            if (item != null) {
                updateItemState(item);
            }
        }
    }
    public void clearActivatedState(){
        // Deactivates without calling any listener, so the next click on that item counts as a new
        // selection.
        if(mLastSelectedItem!=null){
            mLastSelectedItem.setActivated(false);
            mLastSelectedItem=null;
        }
    }

    private int getListItemCount() {
        int count = 0;
        for (int i = 0; i < mSections.size(); i++) {
            Section section = mSections.get(i);
            count +=  section.mItemViews.size();
        }
        return count;
    }

    /**
     * Maps a flat index across all sections by subtracting each section's item count until the
     * index falls inside one. With sections of 3 and 2 items, index 4 skips the first section (4
     * >= 3, leaving 1) and returns item 1 of the second. An index at or beyond the total returns
     * null.
     */
    private OSUICommonListItemView getListItemByIndex(int index) {
        for (int i = 0; i < mSections.size(); i++) {
            Section section = mSections.get(i);
            if (index < section.mItemViews.size()) {
                return section.mItemViews.get(index);
            } else {
                index -= section.mItemViews.size();
            }
        }
        return null;
    }

    public static OSUISection newSection(Context context){
        return new OSUISection(context);
    }

    /**
     * Clicking the same view again only notifies the reselected listener. A different view
     * deactivates the previous one, activates this one and notifies the selected listener. Either
     * way the view becomes mLastSelectedItem, and activation changes before any listener runs.
     */
    private void updateItemState(View view) {
        if (view == mLastSelectedItem) {
            if (mItemReselectedListener != null) {
                mItemReselectedListener.onItemReselected(view);
            }
        } else {
            if (mLastSelectedItem != null) {
                mLastSelectedItem.setActivated(false);
            }
            view.setActivated(true);
            if (mItemSelectedListener != null) {
                mItemSelectedListener.onItemSelected(view);
            }
        }
        mLastSelectedItem = view;
    }

    public void setItemSelectedListener(OnItemSelectedListener listener) {
        mItemSelectedListener = listener;
    }

    public void setItemReselectedListener(OnItemReselectedListener listener) {
        mItemReselectedListener = listener;
    }

    public View.OnClickListener getItemClickListener() {
        return mItemClickListener;
    }

    public interface OnItemSelectedListener {
        void onItemSelected(View itemView);
    }

    public interface OnItemReselectedListener {
        void onItemReselected(View itemView);
    }

    public static class OSUISection extends Section {


        public OSUISection(Context context) {
            super(context);
            mUseTitleViewForSectionSpace = false;
        }

        @Override
        public OSUINavigationSectionHeader createSectionHeader(CharSequence title) {
            // The header text size is stored in pixels in a static field and converted to dp for
            // the header.
            return new OSUINavigationSectionHeader(mContext, title, OSUIDisplayHelper.px2dp(mContext, sHeaderTextSize));
        }

        @Override
        protected void addItemViewToList(OSUIGroupListView listView, OSUICommonListItemView itemView) {
            // Only a side navigation gets the shared click listener; in any other
            // OSUIGroupListView, items still get margins but clicking them changes no selection.
            if (listView instanceof OSUISideNavigation) {
                itemView.setOnClickListener(((OSUISideNavigation) listView).getItemClickListener());
            }
            // Copying the item's layout params keeps the width and height set in createItemView;
            // only the vertical margins are added.
            ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(itemView.getLayoutParams());
            lp.setMargins(0, sItemTopMargin,0, sItemBottomMargin);
            listView.addView(itemView, lp);
        }

        @Override
        protected void addHeaderToList(OSUIGroupListView listView) {
            // Header height comes from osui_header_height and is 0 when that attribute is unset;
            // the margins are applied on a copy, so that height is kept.
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,sHeaderHeight);
            mTitleView.setLayoutParams(lp);
            ViewGroup.MarginLayoutParams mlp = new ViewGroup.MarginLayoutParams(mTitleView.getLayoutParams());
            mlp.setMargins(0, sHeaderTopMargin,0, sHeaderBottomMargin);
            listView.addView(mTitleView,mlp);
        }

        @Override
        protected void addSeparator(int position, int totalItemCount, OSUICommonListItemView itemView, int separatorStyle) {

        }
    }
}
