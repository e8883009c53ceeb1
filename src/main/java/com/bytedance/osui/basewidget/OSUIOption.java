/*
 * Builds a selectable option tile. It inflates either a single-choice or a multi-choice layout
 * into itself, styles it with border width, corner radius and colour lists read from attributes,
 * and fills in text and an icon. Text, icon and the single/multi flag live in fields so that
 * loadView can apply them again whenever the layout is rebuilt or the activated state changes. A
 * click toggles the activated state unless a group listener takes over, and options sort by their
 * index.
 */
package com.bytedance.osui.basewidget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.AttrRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.bytedance.osui.R;
import com.bytedance.osui.common.OSUIImageView;
import com.bytedance.osui.common.OSUIRelativeLayout;
import com.bytedance.osui.common.OSUITextView;
import com.bytedance.osui.option.OSUIOptionGroup;

public class OSUIOption extends OSUIRelativeLayout implements Comparable<OSUIOption> {

    private static final int TEXT_ID_RES = R.id.option_text;
    private static final int ICON_ID_RES = R.id.option_icon;
    private static final int SELECT_ICON_ID_RES = R.id.option_select_icon;
    private static final int LAYOUT_ID_RES = R.id.option_layout;

    /**
     * Sort key that compareTo reads through getIndex. It defaults to 0 and is not read from
     * attributes.
     */
    private int mIndex = 0;
    /**
     * In single-choice mode this holds the option itself, because inflate with attachToRoot true
     * returns the root. In multi-choice mode it holds the inner view found by the layout id.
     */
    private OSUIRelativeLayout mOptionLayout;
    private OSUITextView mOptionText;
    private OSUIImageView mOptionIcon;
    private OSUIImageView mOptionSelectIcon;
    private ColorStateList mBorderColorStateList;
    private int mRadius;
    private int mBorderWidth;
    private boolean mIsSingleOption = true;
    private CharSequence mText;
    private Drawable mIcon;
    private int mSelectedIconWidth;
    /**
     * Caller's listener. mClickListener runs it after flipping the activated state.
     */
    private OnClickListener mClientClickListener;

    public OSUIOption(Context context) {
        this(context, null);
    }

    public OSUIOption(
            Context context,
            @Nullable AttributeSet attrs
            ) {
        this(context, attrs, R.attr.OSUIOptionStyle);
    }

    public OSUIOption(
            Context context,
            @Nullable AttributeSet attrs,
            @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.OSUIOption, defStyleAttr, 0);
        // When the style leaves them unset, these fall back to single-choice mode and to the
        // library's dimension resources for radius, border width and select-icon size.
        mIsSingleOption = a.getBoolean(R.styleable.OSUIOption_osui_isSingleOption, true);
        mRadius = a.getDimensionPixelSize(R.styleable.OSUIOption_osui_radius,
                getResources().getDimensionPixelSize(R.dimen.osui_option_radius));
        mBorderWidth = a.getDimensionPixelSize(R.styleable.OSUIOption_osui_borderWidth,
                getResources().getDimensionPixelSize(R.dimen.osui_border_width_regular));
        if (a.hasValue(R.styleable.OSUIOption_android_text)) {
            mText = a.getText(R.styleable.OSUIOption_android_text);
        }
        if (a.hasValue(R.styleable.OSUIOption_android_src)) {
            mIcon = a.getDrawable(R.styleable.OSUIOption_android_src);
        }
        mSelectedIconWidth = a.getDimensionPixelSize(R.styleable.OSUIOption_osui_selectedIconWidth,
                getResources().getDimensionPixelSize(R.dimen.osui_option_select_icon_width_default));

        // The views must exist before the activated state is applied. setActivated re-renders
        // through loadView(false), and in multi-choice mode that reads the select icon.
        loadView(true);

        if (a.hasValue(R.styleable.OSUIOption_android_state_activated)) {
            boolean activated = a.getBoolean(R.styleable.OSUIOption_android_state_activated, false);
            setActivated(activated);
        }
        // The TypedArray is recycled only after the last attribute has been read.
        a.recycle();
    }

    private void loadView(boolean isSingleOptionChanged) {
        if (isSingleOptionChanged) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // On a rebuild, old children are removed and the previous container loses its border,
            // radius and background. In single-choice mode that container is this option itself,
            // so without the reset it would keep its old styling after a switch to multi-choice.
            if (mOptionLayout != null) {
                removeAllViews();
                mOptionLayout.setBorderWidth(0);
                mOptionLayout.setRadius(0);
                mOptionLayout.setBackground(null);
            }
            if (mIsSingleOption) {
                // With attachToRoot true, inflate returns this option. The cast therefore yields
                // the option, and its own background, border and radius get styled.
                mOptionLayout = (OSUIRelativeLayout) inflater.inflate(R.layout.osui_option_single_choice, this, true);
                mOptionText = mOptionLayout.findViewById(TEXT_ID_RES);
                mOptionIcon = mOptionLayout.findViewById(ICON_ID_RES);
                mOptionLayout.setBackgroundResource(R.drawable.osui_option_single_choice_bg);
            } else {
                View multiChoiceLayout = inflater.inflate(R.layout.osui_option_multi_choice, this, true);
                // Here inflate also returns this option, so the inner container is looked up by id
                // and only that container is styled.
                mOptionLayout = multiChoiceLayout.findViewById(LAYOUT_ID_RES);
                mOptionText = multiChoiceLayout.findViewById(TEXT_ID_RES);
                mOptionIcon = multiChoiceLayout.findViewById(ICON_ID_RES);
                mOptionSelectIcon = multiChoiceLayout.findViewById(SELECT_ICON_ID_RES);
                mOptionLayout.setBackgroundResource(R.drawable.osui_option_multi_choice_background);
                mOptionSelectIcon.setVisibility(isActivated() ? VISIBLE : INVISIBLE);
            }
            mOptionLayout.setRadius(mRadius);
            if (mIsSingleOption) {
                mBorderColorStateList = getResources().getColorStateList(R.color.osui_option_single_choice_border_color);
            } else {
                mBorderColorStateList = getResources().getColorStateList(R.color.osui_option_multi_choice_border_color);
            }
            mOptionLayout.setBorderColor(mBorderColorStateList.getColorForState(EMPTY_STATE_SET, R.color.osui_option_border_color_regular));
            mOptionLayout.setBorderWidth(mBorderWidth);
            if (!mIsSingleOption) {
                // The select icon becomes a square of mSelectedIconWidth with a radius of half the
                // width, and the container gets top and right margins of a quarter width. With
                // integer division, 25 px gives a radius of 12 and margins of 6.
                ViewGroup.LayoutParams iconLp = mOptionSelectIcon.getLayoutParams();
                iconLp.width = mSelectedIconWidth;
                iconLp.height = mSelectedIconWidth;
                mOptionSelectIcon.setRadius(mSelectedIconWidth / 2);
                RelativeLayout.LayoutParams layoutLp = (RelativeLayout.LayoutParams) mOptionLayout.getLayoutParams();
                layoutLp.setMargins(0, mSelectedIconWidth / 4, mSelectedIconWidth / 4, 0);
            }
        }

        // Null or empty text skips this block, so the text view keeps whatever it showed before.
        // The text colour comes from the mode's colour state list, so it can change with view
        // state.
        if (!TextUtils.isEmpty(mText)) {
            mOptionText.setText(mText);
            mOptionText.setTextColor(getResources()
                    .getColorStateList(mIsSingleOption ? R.color.osui_option_single_choice_text_color :
                            R.color.osui_option_multi_choice_text_color, getContext().getTheme()));
        }

        // A null icon likewise leaves the current image in place.
        if (mIcon != null) {
            mOptionIcon.setImageDrawable(mIcon);
        }

        // This runs on every call, not only on rebuilds, so the multi-choice select mark tracks
        // the activated state after each toggle.
        if (!mIsSingleOption) {
            mOptionSelectIcon.setVisibility(isActivated() ? VISIBLE : INVISIBLE);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Re-renders without rebuilding the layout, so the select mark follows the new state.
     */
    @Override
    public void setActivated(boolean activated) {
        super.setActivated(activated);
        loadView(false);
    }

    /**
     * 切换自身选中状态：本身不会去设置其他选项状态，需要外部感知
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            OSUIOption.this.setActivated(!isActivated());
            // The client listener runs after the state flip, so it sees the new isActivated value.
            if (mClientClickListener != null) {
                mClientClickListener.onClick(v);
            }
        }
    };

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        // A group listener is installed directly and the self-toggle is skipped, which leaves
        // state changes to the group. Any other listener, null included, is stored and wrapped, so
        // clicks still toggle the option.
        if (l instanceof OSUIOptionGroup.OnClickListener) {
            super.setOnClickListener(l);
        } else {
            super.setOnClickListener(mClickListener);
            mClientClickListener = l;
        }
    }

    public int getIndex() {
        return mIndex;
    }

    public void setIndex(int index) {
        this.mIndex = index;
    }

    public boolean isSingleOption() {
        return mIsSingleOption;
    }

    /**
     * Rebuilds the whole layout on every call, even when the value is unchanged.
     */
    public void setSingleOption(boolean singleOption) {
        mIsSingleOption = singleOption;
        loadView(true);
    }

    public void setText(@StringRes int res) {
        setText(getContext().getText(res));
    }

    public void setText(CharSequence text) {
        mText = text;
        loadView(false);
    }

    public void setIcon(@DrawableRes int res) {
        setIcon(getContext().getDrawable(res));
    }

    public void setIcon(Drawable drawable) {
        mIcon = drawable;
        loadView(false);
    }

    /**
     * Orders by index ascending: index 1 against index 3 gives a negative result.
     */
    @Override
    public int compareTo(OSUIOption o) {
        return Integer.compare(getIndex(), o.getIndex());
    }

}
