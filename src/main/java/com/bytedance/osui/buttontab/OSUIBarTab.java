/*
 * A horizontal row of equally weighted buttons acting as a single-choice segment, where one button
 * at a time is activated. Options come from styled attributes read in init or from setters, and
 * setup() turns the text array into buttons, applying text color, size, background, a top drawable
 * and margins. Construction already calls setup, so options set later take effect only after
 * another setup call. A click on an inactive button deactivates the previous one, notifies the
 * listener and activates the clicked one, and mActivableView tracks the current button. An
 * in-range default tab is activated when the view is attached.
 */
package com.bytedance.osui.buttontab;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bytedance.osui.R;
import com.bytedance.osui.common.OSUIButton;
import com.bytedance.osui.common.OSUILinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * OSUIBarTab
 * bar style segment of tab buttons
 * <p>
 * use given styleable attributes like below:
 * xxx:osui_tabTextSize="14sp"
 * xxx:osui_tabTextColor="@color/text_color_selector"
 * xxx:osui_tabBackground="@drawable/btn_flat_selector"
 * xxx:osui_tabMargin="10dp"
 * xxx:osui_tabTextList="@array/str"
 * xxx:osui_tabImageList="@array/image"
 * xxx:osui_defActivatedTab="0"         // set default activated one
 * <p>
 * use java API like below
 * {@link OSUIBarHelper}
 */
public class OSUIBarTab extends OSUILinearLayout implements View.OnClickListener {
    private Context mContext;
    private List<OSUIButton> mButtons;
    private int mButtonStyle;
    /**
     * The button currently activated; null until the first activation.
     */
    private View mActivableView;

    private int mDefActivableTabPos = -1;

    /**
     * onMeasure forces these sizes only when positive, so the negative WRAP_CONTENT and
     * MATCH_PARENT defaults leave measuring to the parent's spec.
     */
    private int mWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int mHeight = ViewGroup.LayoutParams.MATCH_PARENT;

    private int mTabMargin;
    private int mTabTextSize;
    private ColorStateList mTabTextColor;
    private int mTabBackgroundRes = -1;
    private List<Integer> mButtonDrawables;
    private CharSequence[] mButtonTexts;
    private OnTabItemClickListener mItemListener;

    public OSUIBarTab(Context context) {
        this(context, null);
    }

    public OSUIBarTab(Context context, AttributeSet attr) {
        this(context, attr, R.attr.OSUIBarTabStyle);
    }

    public OSUIBarTab(Context context, AttributeSet attr, int defStyleAttr) {
        super(context, attr, defStyleAttr);
        this.mContext = context;
        this.mButtons = new ArrayList<>();
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // Weighted children are measured at least as large as the largest child, which keeps the
        // tabs the same size.
        setMeasureWithLargestChildEnabled(true);
        init(context, attr, defStyleAttr);
    }

    private void init(Context context, AttributeSet attr, int defStyleAttr) {
        TypedArray arr = context.obtainStyledAttributes(attr, R.styleable.OSUIBarTab, defStyleAttr, 0);
        if (arr.hasValue(R.styleable.OSUIBarTab_osui_tabTextSize)) {
            mTabTextSize = arr.getDimensionPixelSize(R.styleable.OSUIBarTab_osui_tabTextSize, 0);
        }
        if (arr.hasValue(R.styleable.OSUIBarTab_osui_tabTextColor)) {
            mTabTextColor = arr.getColorStateList(R.styleable.OSUIBarTab_osui_tabTextColor);
        }
        if (arr.hasValue(R.styleable.OSUIBarTab_osui_tabBackground)) {
            mTabBackgroundRes = arr.getResourceId(R.styleable.OSUIBarTab_osui_tabBackground, -1);
        }
        // Read without a hasValue check, so the margin is 0 when the attribute is absent.
        mTabMargin = arr.getDimensionPixelSize(R.styleable.OSUIBarTab_osui_tabMargin, 0);

        if (arr.hasValue(R.styleable.OSUIBarTab_osui_tabTextList)) {
            mButtonTexts = arr.getTextArray(R.styleable.OSUIBarTab_osui_tabTextList);
        }
        // The attribute names an array resource; each entry's resource id is collected in order,
        // with 0 for an entry that is not a resource, and the id at index i becomes the top
        // drawable of button i.
        if (arr.hasValue(R.styleable.OSUIBarTab_osui_tabImageList)) {
            int imgArrRes = arr.getResourceId(R.styleable.OSUIBarTab_osui_tabImageList, 0);
            TypedArray typedArr = getResources().obtainTypedArray(imgArrRes);
            int length = typedArr.length();
            List<Integer> imgIds = new ArrayList<>();
            for (int i = 0; i < length; i++) {
                int id = typedArr.getResourceId(i, 0);
                imgIds.add(id);
            }
            typedArr.recycle();
            setButtonDrawable(imgIds);
        }
        if (arr.hasValue(R.styleable.OSUIBarTab_osui_defActivatedTab)) {
            mDefActivableTabPos = arr.getInteger(R.styleable.OSUIBarTab_osui_defActivatedTab, -1);
        }
        // The item style is given as an attribute name and resolved at runtime to an attr id in
        // the app's package; mButtonStyle stays 0 when the name is empty, and each button receives
        // it as its defStyleAttr.
        if (arr.hasValue(R.styleable.OSUIBarTab_osui_barTabItemStyle)) {
            String tabButtonStyleAttrName = arr.getString(R.styleable.OSUIBarTab_osui_barTabItemStyle);
            if (!TextUtils.isEmpty(tabButtonStyleAttrName)) {
                mButtonStyle = getResources().getIdentifier(tabButtonStyleAttrName, "attr", context.getPackageName());
            }
        }
        arr.recycle();

        // Builds buttons right away so tabs declared in XML exist as soon as the view is
        // constructed.
        setup();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Delayed until attach because the builder may create buttons after construction; a
        // position outside the created buttons is skipped here instead of throwing.
        if (checkDefActivableTab()) {
            setButtonActivated(mDefActivableTabPos);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: mWidth of 300 forces exactly 300 px; WRAP_CONTENT (-2) or 0 keeps the incoming
        // spec.
        if (mWidth > 0) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(mWidth, MeasureSpec.EXACTLY);
        }
        if (mHeight > 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(mHeight, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setWidth(int width) {
        this.mWidth = width;
    }

    public void setHeight(int height) {
        this.mHeight = height;
    }

    public void setTabMargin(int tabMargin) {
        this.mTabMargin = tabMargin;
    }

    public void setTabTextSize(int tabTextSize) {
        this.mTabTextSize = tabTextSize;
    }

    public void setTabTextColor(ColorStateList tabTextColor) {
        this.mTabTextColor = tabTextColor;
    }

    public void setTabBackgroundRes(int tabBackgroundRes) {
        this.mTabBackgroundRes = tabBackgroundRes;
    }

    /**
     * Replaces the stored list; only buttons created by a later setup pick up the new drawables.
     */
    public void setButtonDrawable(List<Integer> btnDrawables) {
        if(this.mButtonDrawables == null) {
            this.mButtonDrawables = new ArrayList<>();
        } else {
            this.mButtonDrawables.clear();
        }
        this.mButtonDrawables.addAll(btnDrawables);
    }

    /**
     * Existing views are removed only for a non-empty array; the new buttons are created only by a
     * later setup call.
     */
    public void setTabGroupData(CharSequence[] data) {
        this.mButtonTexts = data;
        int size = data.length;
        if (size > 0) {
            removeAllViews();
        }
    }

    public void setDefActivableTab(int pos) {
        this.mDefActivableTabPos = pos;
    }

    /**
     * Clears mButtons but not the child views, and adds new buttons at indexes 0 to n-1; when
     * there are no texts nothing changes.
     */
    public void setup() {
        if (mButtonTexts != null && mButtonTexts.length > 0) {
            mButtons.clear();

            for (int i = 0; i < mButtonTexts.length; i++) {
                OSUIButton button = generateTabButton(i);
                if (mTabTextColor != null) {
                    button.setTextColor(mTabTextColor);
                }
                if (mTabTextSize != 0) {
                    // Pixels, as osui_tabTextSize is read with getDimensionPixelSize.
                    button.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTabTextSize);
                }
                if (mTabBackgroundRes != -1) {
                    button.setBackgroundResource(mTabBackgroundRes);
                }

                // Passing i as the index places the button at position i among the children.
                addView(button, i, adjustTabButtonLayoutParams(i));
            }
        }
    }

    /**
     * Checks against the created buttons rather than the text array, so activation waits until
     * setup has produced the button.
     */
    private boolean checkDefActivableTab() {
        return mDefActivableTabPos >= 0
                && mDefActivableTabPos < mButtons.size();
    }

    private OSUIButton generateTabButton(int i) {
        // A style of 0 applies no default style attribute.
        OSUIButton button = new OSUIButton(mContext, null, mButtonStyle);
        button.setOnClickListener(this);
        if (mButtonTexts != null && mButtonTexts.length != 0) {
            button.setText(mButtonTexts[i]);
        }

        // Added before the drawable step because setButtonDrawable(index, resId) finds the button
        // by index in mButtons.
        mButtons.add(button);

        // Extra drawables are ignored, and buttons beyond the list's end get no drawable.
        if (mButtonDrawables != null && i < mButtonDrawables.size()) {
            setButtonDrawable(i, mButtonDrawables.get(i));
        }
        return button;
    }

    private void setButtonDrawable(int index, int resId) {
        Drawable drawable = getResources().getDrawable(resId);
        mButtons.get(index).setCompoundDrawablesWithIntrinsicBounds(null,
                drawable, null, null);
    }

    /**
     * Example: three tabs with margin 10 give the first two a right margin of 10 and the last
     * none, and all three share the width equally by weight 1; if left padding is not positive,
     * the bar also gets padding 10 on every side.
     */
    private LinearLayout.LayoutParams adjustTabButtonLayoutParams(int i) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        params.weight = 1.0f;
        if (i != mButtonTexts.length - 1) {
            params.setMargins(0, 0, mTabMargin, 0);
        }
        int padding = getPaddingLeft();
        if (padding <= 0) {
            setPadding(mTabMargin, mTabMargin, mTabMargin, mTabMargin);
        }
        return params;
    }

    public OSUIButton getButtonTab(int pos) {
        checkButtonIndex(pos);
        return mButtons.get(pos);
    }

    // throws IndexOutOfBoundsException for an index outside the tab texts
    private void checkButtonIndex(int index) {
        // Checks against the text array length, not the number of created buttons.
        if (index < 0 || index >= mButtonTexts.length) {
            throw new IndexOutOfBoundsException();
        }
    }

    public void setButtonActivated(int pos) {
        checkButtonIndex(pos);
        setButtonActivatedInner(pos);
    }

    /**
     * Order is deactivate the previous button, notify the listener, then activate, so the listener
     * sees the target still inactive; re-selecting the active button only notifies.
     */
    private void setButtonActivatedInner(int pos) {
        View target = mButtons.get(pos);
        boolean hasListener = mItemListener != null;
        if (target == mActivableView) {
            // already activated: only notify the listener
            if (hasListener) {
                mItemListener.onTabItemClick(target, pos);
            }
            return;
        }

        if (mActivableView != null) {
            mActivableView.setActivated(false);
        }
        if (hasListener) {
            mItemListener.onTabItemClick(target, pos);
        }

        target.setActivated(true);
        // remember the activated button
        mActivableView = target;
    }

    @Override
    public void onClick(View v) {
        // Clicks on the active button are dropped, so the re-notify branch is reached only through
        // setButtonActivated.
        if (v.isActivated()) {
            // not handle clicked checked button
            return;
        }
        // The clicked view's position in mButtons is the tab index reported to the listener.
        int pos = mButtons.indexOf(v);
        setButtonActivatedInner(pos);
    }

    public void setOnTabItemClickListener(OnTabItemClickListener listener) {
        this.mItemListener = listener;
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the tab texts, through getButtonTab.
     */
    public void setEnabled(int pos, boolean enabled) {
        OSUIButton target = getButtonTab(pos);
        target.setEnabled(enabled);
    }

    public interface OnTabItemClickListener {
        void onTabItemClick(View v, int pos);
    }
}
