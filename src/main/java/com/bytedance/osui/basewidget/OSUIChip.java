/*
 * Shows text as a chip whose attributes pick optional side icons, the horizontal padding and the
 * icon tint. The one- and two-argument constructors delegate to the three-argument one with the
 * OSUIChipStyle default attribute, and it runs init once after the superclass is built. The chip
 * style attribute is a bit set: arrow or close on the right, hot or edit on the left, and each
 * icon widens its side's padding. The style attribute picks a color list that tints the icons only
 * when automatic tinting is on; without it, tinting follows the text colors.
 */
package com.bytedance.osui.basewidget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.bytedance.osui.R;
import com.bytedance.osui.common.OSUITextView;

/**
 * 椭圆标签，左右图标不是必须有，可以根据需要设定
 */

public class OSUIChip extends OSUITextView {

    /**
     * 代表右侧有个箭头呦
     */
    private static final int FLAG_CHIP_RIGHT_ARROW = 1;

    /**
     * 代表右侧有个删除按钮
     */
    private static final int FLAG_CHIP_CLOSE = 1 << 1;

    /**
     * 代表左侧有个Hot的小标签
     */
    private static final int FLAG_CHIP_HOT = 1 << 4;

    /**
     * 代表左侧有个编辑的小标签
     */
    private static final int FLAG_CHIP_EDIT = 1 << 5;

    /**
     * Used only for odd style values, indexed by osuiStyle / 2: style 1 gives index 0 (40% black),
     * 3 gives 1 (blue), 5 gives 2 (red), and 13 gives 6 (grey), the last entry.
     */
    private static final int[] sColorDrawableRes = new int[]{
            R.color.osui_config_color_40_black,
            R.color.osui_color_blue_normal,
            R.color.osui_color_red_normal,
            R.color.osui_color_green_normal,
            R.color.osui_color_yellow_normal,
            R.color.osui_color_orange_normal,
            R.color.osui_color_grey_normal
    };

    public OSUIChip(Context context) {
        this(context, null);
    }

    public OSUIChip(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.OSUIChipStyle);
    }

    public OSUIChip(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        // 获取子 view 自定义属性
        TypedArray typedArray = context.obtainStyledAttributes(
                attrs, R.styleable.OSUIChip, defStyleAttr, 0);

        // Icons and padding are set only when the chip style attribute is present; otherwise the
        // existing padding is kept.
        if (typedArray.hasValue(R.styleable.OSUIChip_osui_chipStyle)) {
            Drawable leftDrawable = null, rightDrawable = null;

            int paddingLeft, paddingRight, drawablePadding, styleFlag;

            // 设置左右padding和中间drawable的padding
            paddingLeft =
                    getResources().getDimensionPixelSize(R.dimen.osui_chip_padding_horizontal_regular);
            paddingRight =
                    getResources().getDimensionPixelSize(R.dimen.osui_chip_padding_horizontal_regular);
            drawablePadding =
                    getResources().getDimensionPixelSize(R.dimen.osui_chip_drawable_padding);
            // Example: a flag of 17 sets both the arrow bit (1) and the hot bit (16), giving a
            // right arrow, a hot icon and icon padding on both sides.
            styleFlag = typedArray.getInt(R.styleable.OSUIChip_osui_chipStyle, 0);

            // 右边图标
            if (0 != (styleFlag & FLAG_CHIP_RIGHT_ARROW)) {
                rightDrawable =
                        getResources().getDrawable(R.drawable.osui_svg_chip_right_arrow, context.getTheme());

                paddingRight =
                        getResources().getDimensionPixelSize(R.dimen.osui_chip_padding_horizontal_has_icon);
            } else if (0 != (styleFlag & FLAG_CHIP_CLOSE)) {
                rightDrawable =
                        getResources().getDrawable(R.drawable.osui_svg_chip_close, context.getTheme());

                paddingRight =
                        getResources().getDimensionPixelSize(R.dimen.osui_chip_padding_horizontal_has_icon);
            }

            // 左边图标
            if (0 != (styleFlag & FLAG_CHIP_HOT)) {
                leftDrawable = getResources().getDrawable(R.drawable.osui_svg_chip_hot, context.getTheme());

                paddingLeft =
                        getResources().getDimensionPixelSize(R.dimen.osui_chip_padding_horizontal_has_icon);
            } else if (0 != (styleFlag & FLAG_CHIP_EDIT)) {
                leftDrawable =
                        getResources().getDrawable(R.drawable.osui_svg_chip_edit, context.getTheme());

                paddingLeft =
                        getResources().getDimensionPixelSize(R.dimen.osui_chip_padding_horizontal_has_icon);
            }

            // 设置icon
            if (null != leftDrawable || null != rightDrawable) {
                setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, rightDrawable, null);
                setCompoundDrawablePadding(drawablePadding);
            }

            // 调整边距
            setPadding(paddingLeft, 0, paddingRight, 0);
        }

        // Read before the style branch so both branches below can use it; it defaults to false.
        boolean autoDrawableTint = typedArray.getBoolean(R.styleable.OSUIChip_osui_tintDrawableAuto, false);

        if (typedArray.hasValue(R.styleable.OSUIChip_osui_style)) {
            ColorStateList colorTextStateList = null;
            int osuiStyle = typedArray.getInt(R.styleable.OSUIChip_osui_style, 0);

            // 按 chip 样式选择图标着色
            if (0 == osuiStyle) {
                colorTextStateList = getResources()
                        .getColorStateList(R.color.osui_config_color_40_black, getContext().getTheme());
            } else if (0 == osuiStyle % 2) {
                colorTextStateList = getResources()
                        .getColorStateList(R.color.osui_config_color_white, getContext().getTheme());
            } else {
                colorTextStateList = getResources()
                .getColorStateList(sColorDrawableRes[osuiStyle / 2], getContext().getTheme());
            }

            if (autoDrawableTint) {
                setCompoundDrawableTintList(colorTextStateList);
            }
        } else {
            // Without a style value, icons take the text's own color list so they match the text.
            if (autoDrawableTint) {
                ColorStateList colorStateList = getTextColors();
                setCompoundDrawableTintList(colorStateList);
            }
        }

        // Recycled after the last read; the array must not be used past this point.
        typedArray.recycle();
    }
}
