/*
 * Manages OSUIOption children in single-choice or multi-choice mode. addView registers each
 * option, aligns its single-option flag with the group and wires the shared click listener, and
 * onViewRemoved drops the option from both tracking lists. mChildOptions keeps options in add
 * order, and mSelectedOptions holds the options the group has selected. Clicks run through
 * onOptionClickListenerWrapper, which changes activation, updates mSelectedOptions and then calls
 * the OnSelectedListener.
 */
package com.bytedance.osui.option;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.osui.R;
import com.bytedance.osui.basewidget.OSUIOption;
import com.bytedance.osui.common.OSUIConstraintLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 选项类OSUIOptionGroup 是一个容器类，用于管理 OSUIOption 实例，包括单选和多选操作。该类管理子 OSUIOption 的点击和选中状态，并支持通过监听器通知状态变化
 *
 */

public class OSUIOptionGroup extends OSUIConstraintLayout {
    /**
     * Read once from osui_isSingleOption in init and defaulting to true; this class has no setter,
     * so the mode is fixed after construction.
     */
    private boolean mIsSingleChoices = true;
    private List<OSUIOption> mChildOptions = new ArrayList<>();
    /**
     * In single mode this list has at most one element, always at index 0; in multi mode it is
     * re-sorted after each click adds an option.
     */
    private List<OSUIOption> mSelectedOptions = new ArrayList<>();
    private OnSelectedListener onSelectedListener;

    public OSUIOptionGroup(Context context) {
        this(context, null);
    }

    public OSUIOptionGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OSUIOptionGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Every ViewGroup.addView overload ends here, so children from XML and children added in
        // code are both registered.
        super.addView(child, index, params);
        if (child instanceof OSUIOption) {
            mChildOptions.add(((OSUIOption) child));
            if (mIsSingleChoices != ((OSUIOption) child).isSingleOption()) {
                // 防止变更属性值不一致的情况
                ((OSUIOption) child).setSingleOption(mIsSingleChoices);
            }
            //如果创建时添加了默认选中
            if (child.isActivated()) {
                // When two children arrive already activated in single mode, the later one wins:
                // the earlier one is deactivated and replaced in slot 0.
                if (mIsSingleChoices) {
                    if (mSelectedOptions.size() != 0) {
                        OSUIOption selectedChild = mSelectedOptions.get(0);
                        selectedChild.setActivated(false);
                        mSelectedOptions.set(0, (OSUIOption) child);
                    } else {
                        mSelectedOptions.add((OSUIOption) child);
                    }
                } else {
                    mSelectedOptions.add((OSUIOption) child);
                }

            }
            // Replaces any click listener the option already had.
            child.setOnClickListener(onOptionClickListenerWrapper);
        }
    }

    /**
     * Every way of removing a child (removeView, removeViewAt, removeViews, removeAllViews and the
     * rest) ends in this callback, so a removed option leaves both lists.
     */
    @Override
    public void onViewRemoved(View view) {
        super.onViewRemoved(view);
        if (view instanceof OSUIOption) {
            mChildOptions.remove(view);
            mSelectedOptions.remove(view);
        }
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.OSUIOptionGroup, defStyle, 0);
        if (a.hasValue(R.styleable.OSUIOptionGroup_osui_isSingleOption)) {
            mIsSingleChoices = a.getBoolean(R.styleable.OSUIOptionGroup_osui_isSingleOption, true);
        }
        a.recycle();
    }

    private OnClickListener onOptionClickListenerWrapper = new OnClickListener() {
        @Override
        public void onClick(View v) {
            OSUIOption op = (OSUIOption) v;
            // isSelected is the view's activated flag and isChildSelected is membership in
            // mSelectedOptions; in single mode both must be false for a click to switch the
            // selection.
            boolean isSelected = op.isActivated();
            boolean isChildSelected = isOptionSelected(op);
            // In single mode, clicking the selected option never deselects it and sends no
            // callback, so the listener only ever receives true here.
            if (mIsSingleChoices) {
                if (mSelectedOptions.size() != 0) {
                    OSUIOption selectedChild = mSelectedOptions.get(0);
                    if (!isSelected && !isChildSelected && selectedChild != null) {
                        selectedChild.setActivated(false);
                        op.setActivated(true);
                        if (onSelectedListener != null) {
                            onSelectedListener.onSelected(op, true);
                        }
                    }
                } else {
                    op.setActivated(true);
                    if (onSelectedListener != null) {
                        onSelectedListener.onSelected(op, true);
                    }
                }
                // Runs on every single-mode click, so slot 0 always ends up holding the clicked
                // option.
                if (mSelectedOptions.size() != 0) {
                    mSelectedOptions.set(0, op);
                } else {
                    mSelectedOptions.add(0, op);
                }
            } else {
                // Multi mode toggles: a selected option is deactivated, removed and reported
                // false; otherwise it is activated, added and reported true.
                if (isChildSelected) {
                    op.setActivated(false);
                    mSelectedOptions.remove(op);
                    if (onSelectedListener != null) {
                        onSelectedListener.onSelected(op, false);
                    }
                } else {
                    op.setActivated(true);
                    mSelectedOptions.add(op);
                    // The order follows OSUIOption's compareTo, not the click order.
                    Collections.sort(mSelectedOptions);
                    if (onSelectedListener != null) {
                        onSelectedListener.onSelected(op, true);
                    }
                }

            }
        }
    };

    public void setOnSelectedListener(OnSelectedListener l) {
        onSelectedListener = l;
    }

    public List<OSUIOption> getSelectedOptionsList() {
        // Returns the internal list itself, so changes made by the caller alter the group's
        // selection state.
        return mSelectedOptions;
    }

    /**
     * Also the internal list; options appear in the order they were added.
     */
    public List<OSUIOption> getOptionList() {
        return mChildOptions;
    }

    public int getOptionNum() {
        return mChildOptions.size();
    }

    public boolean isSingleChoices() {
        return mIsSingleChoices;
    }

    private boolean isOptionSelected(OSUIOption option) {
        if (mSelectedOptions.isEmpty()) {
            return false;
        } else {
            for (OSUIOption op : mSelectedOptions) {
                // Identity comparison, so only the same view instance matches.
                if (op == option) {
                    return true;
                }
            }
            return false;
        }
    }

    public interface OnSelectedListener {
        /**
         * isSelected is false only when a multi-choice option is deselected.
         */
        void onSelected(View sender, boolean isSelected);
    }

    /**
     * Adds no methods; because it extends View.OnClickListener, the wrapper field typed by it can
     * be passed to setOnClickListener.
     */
    public interface OnClickListener extends View.OnClickListener {
    }
}
