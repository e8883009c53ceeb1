/*
 * Builds a Toast whose view is a custom inflated notification layout. It keeps the message view so
 * drawables and padding can be set through chainable calls. Only makeText fills mContext,
 * mRootView and mMessageView, so the setters depend on the instance having come from makeText.
 */
package com.bytedance.osui.basewidget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.annotation.Px;
import androidx.annotation.StringRes;

import com.bytedance.osui.R;

public class OSUIToast extends Toast {

    private Context mContext;
    private TextView mMessageView;
    private View mRootView;

    public OSUIToast(Context context) {
        super(context);
    }

    public static OSUIToast makeText(Context context, @StringRes int res, int duration)
            throws Resources.NotFoundException {
        return makeText(context, context.getResources().getText(res), duration);
    }

    public static OSUIToast makeText(Context context, CharSequence text, int duration) {
        OSUIToast toast = new OSUIToast(context);
        toast.mContext = context;
        LayoutInflater inflate = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, because the Toast hosts it through setView.
        toast.mRootView = inflate.inflate(R.layout.osui_transient_notification, null);
        // The message view is found by the platform's message id within the inflated layout.
        toast.mMessageView = toast.mRootView.findViewById(android.R.id.message);
        toast.setView(toast.mRootView);
        toast.setText(text);
        toast.setDuration(duration);
        // Keeps the default gravity and x offset and replaces only the y offset with the library
        // dimension.
        toast.setGravity(toast.getGravity(), toast.getXOffset(), context.getResources()
                .getDimensionPixelOffset(R.dimen.osui_toast_y_offset));
        return toast;
    }

    public OSUIToast setMessageCompoundDrawables(@DrawableRes int left, @DrawableRes int top) {
        // Resource ids of 0 or below map to null, which clears that side. Right and bottom
        // drawables are always cleared.
        Drawable leftDrawable = left > 0 ? mContext.getResources().getDrawable(left) : null;
        Drawable topDrawable = top > 0 ? mContext.getResources().getDrawable(top) : null;
        mMessageView.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, topDrawable, null, null);
        return this;
    }

    public OSUIToast setMessageCompoundDrawables(
            @Nullable Drawable left,
            @Nullable Drawable top) {
        mMessageView.setCompoundDrawablesWithIntrinsicBounds(left, top, null, null);
        return this;
    }

    public OSUIToast setMessageCompoundDrawablePadding(@Px int pad) {
        mMessageView.setCompoundDrawablePadding(pad);
        return this;
    }

    /**
     * Pads the whole inflated layout, not only the message text.
     */
    public OSUIToast setPadding(@Px int l, @Px int t, @Px int r, @Px int b) {
        mRootView.setPadding(l, t, r, b);
        return this;
    }

}
