/*
 * Each override calls the AppCompat setter and returns this cast to T, so a chain that mixes these
 * setters with a subclass-only method compiles without a cast. The cast holds when a subclass
 * names itself as T, as in class X extends BaseUIDialogBuilder<X>. The annotation only silences
 * the unchecked warning.
 */
package com.bytedance.osui.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.AttrRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.appcompat.app.AlertDialog;

/**
 * An AppCompat {@link AlertDialog.Builder} whose setters return the concrete builder type, so
 * that a subclass's calls chain without casts.
 */
@SuppressWarnings("unchecked")
public class BaseUIDialogBuilder<T extends BaseUIDialogBuilder<T>> extends AlertDialog.Builder {

    /**
     * themeResId is passed to the AppCompat builder as the dialog's theme.
     */
    public BaseUIDialogBuilder(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    @Override
    public T setTitle(int titleId) {
        super.setTitle(titleId);
        return (T) this;
    }

    @Override
    public T setTitle(@Nullable CharSequence title) {
        super.setTitle(title);
        return (T) this;
    }

    @Override
    public T setCustomTitle(@Nullable View customTitleView) {
        super.setCustomTitle(customTitleView);
        return (T) this;
    }

    @Override
    public T setIcon(@DrawableRes int iconId) {
        super.setIcon(iconId);
        return (T) this;
    }

    @Override
    public T setIcon(@Nullable Drawable icon) {
        super.setIcon(icon);
        return (T) this;
    }

    @Override
    public T setIconAttribute(@AttrRes int attrId) {
        super.setIconAttribute(attrId);
        return (T) this;
    }

    /**
     * Sets the dialog's body view and returns the concrete builder for chaining.
     */
    @Override
    public T setView(View view) {
        super.setView(view);
        return (T) this;
    }
}
