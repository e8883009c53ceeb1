/*
 * Title bar view that sorts each added child into a centered title, a left area or a right area by
 * its RelativeLayout rule. It then fills the title area's text, icon and spacer from the stored
 * title and icon. Children come from XML, from the set*View methods, or from a default layout
 * inflated on attach when no title area exists. onMeasure measures once. If the title is too wide,
 * or a side area reaches into the title's space, it constrains or hides the side areas and
 * measures again.
 */
package com.bytedance.osui.titlebar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.osui.R;
import com.bytedance.osui.common.OSUIRelativeLayout;

public class OSUITitleBar extends OSUIRelativeLayout {
    /**
     * The title text and icon come from style attributes or setters. Only inflateTitleArea pushes
     * them into views, so setting them before a title area exists just stores them.
     */
    private CharSequence mTitle;
    private Drawable mIcon;
    private Context mContext;

    /**
     * Centered, left and right children, recorded in addView by their layout rule; onMeasure reads
     * their measured widths.
     */
    private View titleArea;
    private View leftArea;
    private View rightArea;
    /**
     * True while onMeasure has hidden both side areas because the title was wider than the
     * available space.
     */
    private boolean sideAreasHidden;

    /**
     * Ids looked up inside the title area; a title view lacking one of them simply skips that
     * part.
     */
    private int titleTextId = R.id.title_text;
    private int titleIconId = R.id.title_icon;
    private int titleSpaceId = R.id.title_space;

    public OSUITitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    public OSUITitleBar(Context context) {
        this(context, null);
    }

    public OSUITitleBar(Context context, AttributeSet attrs) {
        // The two-argument form uses the theme's title bar style attribute as the default style.
        this(context, attrs, R.attr.OSUITitleBarStyle);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // if addView, then this inflate don't work
        if (titleArea == null) {
            // Inflating with attach passes each child of the default layout through addView, which
            // records it by its rule.
            LayoutInflater.from(getContext()).inflate(
                    R.layout.osui_title_bar_default, this, true);
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // The params must be RelativeLayout.LayoutParams. Rules are tested in the order center,
        // left, right, and a child with none of them is added without being recorded.
        int[] rs = ((RelativeLayout.LayoutParams)params).getRules();
        if (rs[RelativeLayout.CENTER_IN_PARENT] == RelativeLayout.TRUE) {
            titleArea = child;
            // Applies the stored title and icon to the new title view before it joins the layout.
            inflateTitleArea();
        } else if (rs[RelativeLayout.ALIGN_PARENT_LEFT] == RelativeLayout.TRUE) {
            leftArea = child;
        } else if (rs[RelativeLayout.ALIGN_PARENT_RIGHT] == RelativeLayout.TRUE) {
            rightArea = child;
        }
        super.addView(child, index, params);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        mContext = context;
        final TypedArray arr = context.obtainStyledAttributes(attrs,
                R.styleable.OSUITitleBar, defStyleAttr, 0);

        if (arr.hasValue(R.styleable.OSUITitleBar_osui_title_text)) {
            mTitle = arr.getText(R.styleable.OSUITitleBar_osui_title_text);
        }

        if (arr.hasValue(R.styleable.OSUITitleBar_osui_title_icon)) {
            mIcon = arr.getDrawable(R.styleable.OSUITitleBar_osui_title_icon);
        }

        arr.recycle();
    }

    private void inflateTitleArea() {
        if (titleArea == null) {
            return;
        }
        if (titleArea.getId() == View.NO_ID) {
            // A generated id lets onMeasure point LEFT_OF and RIGHT_OF rules at the title area.
            titleArea.setId(generateViewId());
        }
        View titleText = titleArea.findViewById(titleTextId);
        View titleIcon = titleArea.findViewById(titleIconId);
        boolean isAddTitle = false;
        boolean isAddIcon = false;
        // Text and icon views are made visible only when there is something to show; an empty
        // title or null icon leaves their visibility as the layout defines it.
        if (titleText != null && titleText instanceof TextView && !TextUtils.isEmpty(mTitle)) {
            titleText.setVisibility(View.VISIBLE);
            ((TextView)titleText).setText(mTitle);
            isAddTitle = true;
        }
        if (titleIcon != null && titleIcon instanceof ImageView && mIcon != null) {
            titleIcon.setVisibility(View.VISIBLE);
            ((ImageView)titleIcon).setImageDrawable(mIcon);
            isAddIcon = true;
        }
        // The spacer shows only when text and icon were both applied in this call. Setting an icon
        // after a title still shows it, because the stored title is reapplied.
        if (isAddIcon && isAddTitle && titleArea.findViewById(titleSpaceId) != null) {
            titleArea.findViewById(titleSpaceId).setVisibility(View.VISIBLE);
        }
    }

    public void setCustomTitle(View view) {
        // Assigning the field first makes findLayoutParams choose CENTER_IN_PARENT; addView then
        // records the view again and fills it.
        titleArea = view;
        addView(view, findLayoutParams(view, false));
    }

    public void setRightView(View view) {
        rightArea = view;
        addView(view, findLayoutParams(view, false));
    }

    public void setLeftView(View view) {
        leftArea = view;
        addView(view, findLayoutParams(view, true));
    }

    public View getTitleArea() {
        return titleArea;
    }

    public View getLeftArea() {
        return leftArea;
    }

    public View getRightArea() {
        return rightArea;
    }

    public void setTitleText(int resId) {
        setTitleText(mContext.getString(resId));
    }

    public void setTitleText(CharSequence title) {
        mTitle = title;
        inflateTitleArea();
    }

    public void setTitleIcon(int resId) {
        setTitleIcon(mContext.getDrawable(resId));
    }

    public void setTitleIcon(Drawable icon) {
        mIcon = icon;
        inflateTitleArea();
    }

    private RelativeLayout.LayoutParams findLayoutParams(View view, boolean isLeft) {
        RelativeLayout.LayoutParams lp = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        if (view == titleArea) {
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        } else if (isLeft) {
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else {
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
        return lp;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //先测量一次，如果超过屏幕则不全显示。如果正常显示则跳过。
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Width left for children inside the horizontal padding.
        int maxW = this.getMeasuredWidth() - this.getPaddingLeft() - this.getPaddingRight();
        int centerW = 0;
        int leftW = 0;
        int rightW = 0;
        if (titleArea != null) {
            centerW = titleArea.getMeasuredWidth();
        }
        if (leftArea != null) {
            leftW = leftArea.getMeasuredWidth();
        }
        if (rightArea != null) {
            rightW = rightArea.getMeasuredWidth();
        }

        // Side areas hidden for an earlier, wider title come back once the title fits again.
        if (centerW <= maxW && sideAreasHidden) {
            sideAreasHidden = false;
            if (leftArea != null) {
                leftArea.setVisibility(VISIBLE);
            }
            if (rightArea != null) {
                rightArea.setVisibility(VISIBLE);
            }
            // Remeasure so the restored side areas have real widths for the checks below.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

        // Space on each side of a centered title. For example maxW 400 and centerW 200 give 100,
        // so a 120-wide right area overlaps and gets constrained.
        int centerLR = (maxW - centerW) / 2;
        if (centerW <= maxW && leftW <= centerLR && rightW <= centerLR) {
            // 不需要重新测量
            return;
        } else {
            // A title wider than the bar hides both side areas until a later title fits.
            if (centerW > maxW) {
                sideAreasHidden = true;
                if (leftArea != null) {
                    leftArea.setVisibility(GONE);
                }
                if (rightArea != null) {
                    rightArea.setVisibility(GONE);
                }
            } else {
                if (leftW > centerLR) {
                    RelativeLayout.LayoutParams lp =
                            (RelativeLayout.LayoutParams)leftArea.getLayoutParams();
                    // LEFT_OF together with ALIGN_PARENT_LEFT bounds the left area between the
                    // parent's left edge and the title, so the next measure narrows it.
                    lp.addRule(LEFT_OF, titleArea.getId());
                }
                if (rightW > centerLR) {
                    RelativeLayout.LayoutParams lp =
                            (RelativeLayout.LayoutParams)rightArea.getLayoutParams();
                    // RIGHT_OF likewise keeps the right area between the title and the parent's
                    // right edge.
                    lp.addRule(RIGHT_OF, titleArea.getId());
                }
            }
            //需要重新测量
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

}
