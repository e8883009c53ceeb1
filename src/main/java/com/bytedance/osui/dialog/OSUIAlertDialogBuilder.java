/*
 * Builds AppCompat alert dialogs, on top of BaseUIDialogBuilder, whose title can carry optional
 * left and right buttons. The setters for the title and icon store their values in fields and then
 * pass them on to the parent. When either title-button listener is set, create() uses those fields
 * to fill an inflated custom title view before building. create() then builds the dialog through
 * the parent, passes it to OSUINativeShellUtils.apply and keeps it, so title-button clicks can
 * hand that dialog to their listeners. With no theme id given, the theme comes from the
 * OSUIAlertDialogTheme attribute of the context's theme.
 */
package com.bytedance.osui.dialog;

import static androidx.annotation.RestrictTo.Scope.LIBRARY_GROUP;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.annotation.StyleRes;
import androidx.appcompat.app.AlertDialog;

import com.bytedance.osui.R;
import com.bytedance.osui.common.OSUIButton;
import com.bytedance.osui.compat.OSUINativeShellUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 仿{@link com.google.android.material.dialog.MaterialAlertDialogBuilder}
 */
public class OSUIAlertDialogBuilder extends BaseUIDialogBuilder<OSUIAlertDialogBuilder> {

    /**
     * Values for getButton: POSITIVE selects the right title button and NEGATIVE the left one.
     */
    public static final int TITLE_BUTTON_POSITIVE = 0;
    public static final int TITLE_BUTTON_NEGATIVE = 1;

    /**
     * Inflated in setupCustomTitle, which looks up its title, icon and two button views by id.
     */
    private static final int DEF_CUSTOM_TITLE_LAYOUT = R.layout.osui_alert_dialog_custom_title;

    private static final int OSUI_ALERT_DIALOG_THEME_OVERLAY = R.attr.OSUIAlertDialogTheme;

    /**
     * Copies of the title and icon settings, kept so setupCustomTitle can show them in the custom
     * title view.
     */
    private CharSequence mTitle;
    private int         mIconId = 0; // 默认没有图标
    private Drawable    mIcon;

    private OnCustomTitleRightButtonClickListener mCustomTitleRightButtonClickListener;
    private OnCustomTitleLeftButtonClickListener  mCustomTitleLeftButtonClickListener;

    private Drawable mCustomTitleLeftDrawable;
    private Drawable mCustomTitleRightDrawable;
    private String   mCustomTitleRightText;

    /**
     * Set only through setCustomTitle, either by the caller or by setupCustomTitle during
     * create(); getButton searches it.
     */
    private View    mCustomTitle;
    /**
     * Context returned by getContext(), used for every inflation and resource lookup in this
     * builder.
     */
    private Context mContext;

    /**
     * Assigned on each create() call; the title-button lambdas read this field at click time, so
     * they receive the most recently created dialog.
     */
    private AlertDialog mAlertDialog;

    public OSUIAlertDialogBuilder(@NonNull Context context) {
        this(context, 0);
    }

    public OSUIAlertDialogBuilder(@NonNull Context context, @StyleRes int themeId) {
        super(context, getOverridingThemeResId(context, themeId));
        mContext = this.getContext();
    }

    @StyleRes
    private static int getOverridingThemeResId(Context context, int overrideThemeResId) {
        // Example: themeId 0 takes the overlay resolved from the attribute; any nonzero id is
        // passed to the parent unchanged.
        return overrideThemeResId == 0 ? getMaterialAlertDialogThemeOverlay(context) : overrideThemeResId;
    }

    @SuppressLint("RestrictedApi")
    @StyleRes
    private static int getMaterialAlertDialogThemeOverlay(Context context) {
        // If the attribute is missing from the theme, resolve returns null and 0 is passed on.
        TypedValue value = resolve(context, OSUI_ALERT_DIALOG_THEME_OVERLAY);
        return value == null ? 0 : value.data;
    }

    @SuppressLint("ResourceType")
    public static TypedValue resolve(Context context, @AttrRes int resId) {
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        // resolveRefs true follows attribute references to the final value, so data holds the
        // style resource id; an absent attribute gives null rather than an empty TypedValue.
        if (theme.resolveAttribute(resId, typedValue, true)) {
            return typedValue;
        }
        return null;
    }

    /**
     * 创建 {@link AlertDialog}
     * @return {@link AlertDialog}
     */
    @Override
    public AlertDialog create() {
        // The custom title is built only when at least one title-button listener is set; right
        // text or either drawable set without a listener has no effect.
        if (mCustomTitleRightButtonClickListener != null || mCustomTitleLeftButtonClickListener != null) {
            setupCustomTitle();
        }

        // Must run after setupCustomTitle so the custom title view is already set on the parent
        // when it builds.
        mAlertDialog = super.create();
        OSUINativeShellUtils.apply(mAlertDialog);
        return mAlertDialog;
    }

    @SuppressLint("ResourceType")
    private void setupCustomTitle() {
        // Inflated without a parent; it is handed to setCustomTitle at the end.
        View customTitle = LayoutInflater.from(mContext).inflate(DEF_CUSTOM_TITLE_LAYOUT, null);

        // init text
        if (!TextUtils.isEmpty(mTitle)) {
            // The title view is made visible only when a non-empty title was set; otherwise it
            // keeps the layout's default visibility.
            TextView title = customTitle.findViewById(R.id.alertTitle);
            title.setVisibility(View.VISIBLE);
            title.setText(mTitle);
        }
        // init icon
        ImageView icon = customTitle.findViewById(android.R.id.icon);
        if (mIcon != null) {
            icon.setVisibility(View.VISIBLE);
            icon.setImageDrawable(mIcon);
        }
        // When both a drawable and a resource id were set, the resource id is applied second and
        // wins.
        if (mIconId != 0) {
            icon.setVisibility(View.VISIBLE);
            icon.setImageResource(mIconId);
        }
        OSUIButton leftButton = customTitle.findViewById(R.id.title_left_button);
        OSUIButton rightButton = customTitle.findViewById(R.id.title_right_button);
        if (mCustomTitleRightButtonClickListener != null) {
            rightButton.setVisibility(View.VISIBLE);
            // A drawable takes precedence over text and clears any text; with neither set, the
            // button is shown with the layout's default look.
            if (mCustomTitleRightDrawable != null) {
                rightButton.setBackground(mCustomTitleRightDrawable);
                rightButton.setText("");
            } else if (mCustomTitleRightText != null) {
                rightButton.setText(mCustomTitleRightText);
                rightButton.setBackgroundResource(R.drawable.osui_button_regular_trans_bg);
            }
            // The lambda reads mAlertDialog when clicked, by which time create() has assigned it.
            rightButton.setOnClickListener(v -> mCustomTitleRightButtonClickListener.onClick(mAlertDialog));
        }

        if (mCustomTitleLeftButtonClickListener != null) {
            leftButton.setVisibility(View.VISIBLE);
            // The left button only takes a drawable; without one it keeps the layout's default
            // look.
            if (mCustomTitleLeftDrawable != null) {
                leftButton.setBackground(mCustomTitleLeftDrawable);
            }
            leftButton.setOnClickListener(v -> mCustomTitleLeftButtonClickListener.onClick(mAlertDialog));
        }

        // Goes through this class's override, so mCustomTitle now points at this view and
        // getButton can find its buttons.
        setCustomTitle(customTitle);
    }

    /** 业务方可以通过 {@link #getButton(int)} 自行设置按钮样式，按钮组件使用 {@link OSUIButton} */
    @RestrictTo(LIBRARY_GROUP)
    @IntDef(
            value = {
                    TITLE_BUTTON_POSITIVE,
                    TITLE_BUTTON_NEGATIVE,
            }
    )
    @Retention(RetentionPolicy.SOURCE)
    public @interface TitleButtonType {
    }

    @Override
    @SuppressLint("ResourceType")
    public OSUIAlertDialogBuilder setTitle(int titleId) {
        // The text is resolved here because the custom title needs the text itself, not the id.
        mTitle = mContext.getText(titleId);
        return super.setTitle(titleId);
    }

    @Override
    public OSUIAlertDialogBuilder setTitle(@Nullable CharSequence title) {
        mTitle = title;
        return super.setTitle(title);
    }

    @Override
    public OSUIAlertDialogBuilder setCustomTitle(@Nullable View customTitleView) {
        mCustomTitle = customTitleView;
        return super.setCustomTitle(customTitleView);
    }

    @Override
    public OSUIAlertDialogBuilder setIcon(@DrawableRes int iconId) {
        mIconId = iconId;
        return super.setIcon(iconId);
    }

    @Override
    public OSUIAlertDialogBuilder setIcon(@Nullable Drawable icon) {
        mIcon = icon;
        return super.setIcon(icon);
    }

    @Override
    public OSUIAlertDialogBuilder setIconAttribute(@AttrRes int attrId) {
        TypedValue out = new TypedValue();
        mContext.getTheme().resolveAttribute(attrId, out, true);
        // resourceId stays 0 if the attribute does not resolve, so the custom title then shows no
        // icon from this call.
        mIconId = out.resourceId;
        return super.setIconAttribute(attrId);
    }

    @Override
    public OSUIAlertDialogBuilder setView(int layoutResId) {
        // Inflated with this builder's context and no parent, then routed through setView(View).
        return setView(LayoutInflater.from(mContext).inflate(layoutResId, null));
    }

    public OSUIAlertDialogBuilder setOnCustomTitleLeftButtonClickListener(OnCustomTitleLeftButtonClickListener listener) {
        mCustomTitleLeftButtonClickListener = listener;
        return this;
    }

    public OSUIAlertDialogBuilder setOnCustomTitleRightButtonClickListener(OnCustomTitleRightButtonClickListener listener) {
        mCustomTitleRightButtonClickListener = listener;
        return this;
    }

    public OSUIAlertDialogBuilder setOnCustomTitleRightButtonText(String text) {
        mCustomTitleRightText = text;
        return this;
    }

    public OSUIAlertDialogBuilder setOnCustomTitleLeftButtonDrawable(Drawable drawable) {
        mCustomTitleLeftDrawable = drawable;
        return this;
    }

    public OSUIAlertDialogBuilder setOnCustomTitleRightButtonDrawable(Drawable drawable) {
        mCustomTitleRightDrawable = drawable;
        return this;
    }

    @Nullable
    public View getButton(@TitleButtonType int which) {
        // Returns null until a custom title exists, that is, before create() built one or the
        // caller set one. Example: after create() with a right listener set,
        // getButton(TITLE_BUTTON_POSITIVE) returns the right OSUIButton.
        if (mCustomTitle == null) {
            return null;
        }
        switch (which) {
            case TITLE_BUTTON_POSITIVE:
                return mCustomTitle.findViewById(R.id.title_right_button);
            case TITLE_BUTTON_NEGATIVE:
                return mCustomTitle.findViewById(R.id.title_left_button);
            default:
                return null;
        }
    }

    /**
     * Interface used to allow the creator of a dialog to run some code when the right button of
     * title is clicked.
     */
    public interface OnCustomTitleRightButtonClickListener {
        /**
         * This method will be invoked when the button has been clicked.
         * @param alertDialog The {@link AlertDialog} instance.
         */
        void onClick(AlertDialog alertDialog);
    }

    /**
     * Interface used to allow the creator of a dialog to run some code when the left button of
     * title is clicked.
     */
    public interface OnCustomTitleLeftButtonClickListener {
        /**
         * This method will be invoked when the button has been clicked.
         * @param alertDialog The {@link AlertDialog} instance.
         */
        void onClick(AlertDialog alertDialog);
    }
}
