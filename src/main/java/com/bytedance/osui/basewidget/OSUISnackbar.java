/*
 * Wraps a Material Snackbar. The constructor looks up the message view and content container,
 * switches to fade animation, clears the bar's background and confines touch consumption to the
 * container. The setters return the wrapper so calls can be chained before show, and the nested
 * text view type ignores four-argument padding calls.
 */
package com.bytedance.osui.basewidget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.annotation.Px;
import androidx.annotation.StringRes;

import com.bytedance.osui.R;
import com.bytedance.osui.widget.OSUIGravityTextView;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

public class OSUISnackbar {

    private Context mContext;
    private Snackbar mSnackbar;
    private TextView mMessageView;
    private View mRootView;

    public OSUISnackbar(Snackbar snackbar) {
        mSnackbar = snackbar;
        // Both lookups depend on the Snackbar view containing views with these ids. The drawable
        // and padding setters act on them.
        mMessageView = mSnackbar.getView().findViewById(R.id.snackbar_text);
        mRootView = mSnackbar.getView().findViewById(R.id.container);
        mContext = mSnackbar.getContext();
        mSnackbar.setAnimationMode(BaseTransientBottomBar.ANIMATION_MODE_FADE);
        mSnackbar.getView().setBackgroundColor(Color.TRANSPARENT);
        // The listener returns true for touches inside the container's hit rectangle, consuming
        // them, and false outside it so those events are not consumed here. It is installed from a
        // posted runnable, so it is set only after the current message has been handled.
        mSnackbar.getView().post(() -> mSnackbar.getView().setOnTouchListener((v, event) -> {
                    Rect rect = new Rect();
                    mRootView.getHitRect(rect);
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    return rect.contains(x, y);
                }
        ));
    }

    public static OSUISnackbar make(View view, CharSequence text, int duration) {
        return new OSUISnackbar(Snackbar.make(view, text, duration));
    }

    public static OSUISnackbar make(View view, @StringRes int res, int duration) {
        return make(view, view.getResources().getText(res), duration);
    }

    public OSUISnackbar setMessageCompoundDrawables(@DrawableRes int left, @DrawableRes int top) {
        // A resource id of 0 or below means no drawable. For example, (icon, 0) sets the left
        // drawable and clears the top one. Right and bottom drawables are always cleared.
        Drawable leftDrawable = left > 0 ? mContext.getResources().getDrawable(left) : null;
        Drawable topDrawable = top > 0 ? mContext.getResources().getDrawable(top) : null;
        setMessageCompoundDrawables(leftDrawable, topDrawable);
        return this;
    }

    public OSUISnackbar setMessageCompoundDrawables(
            @Nullable Drawable left,
            @Nullable Drawable top) {
        mMessageView.setCompoundDrawablesWithIntrinsicBounds(left, top, null, null);
        return this;
    }

    public OSUISnackbar setMessageCompoundDrawablePadding(@Px int pad) {
        mMessageView.setCompoundDrawablePadding(pad);
        return this;
    }

    /**
     * Pads the content container, not the message text itself.
     */
    public OSUISnackbar setPadding(@Px int l, @Px int t, @Px int r, @Px int b) {
        mRootView.setPadding(l, t, r, b);
        return this;
    }

    public OSUISnackbar setAction(String text, View.OnClickListener onClickListener) {
        mSnackbar.setAction(text, onClickListener);
        return this;
    }

    public void show() {
        mSnackbar.show();
    }

    public void dismiss() {
        mSnackbar.dismiss();
    }

    /**
     * Sets bottom padding on the whole bar and resets the other three sides to 0. For example,
     * setYOffset(48) gives padding of 0, 0, 0, 48.
     */
    public OSUISnackbar setYOffset(int offset) {
        mSnackbar.getView().setPadding(0, 0, 0, offset);
        return this;
    }

    public Snackbar getSnackbar() {
        return mSnackbar;
    }

    /**
     * Message text type whose four-argument setPadding has an empty body, so any padding passed
     * through that method is discarded.
     */
    public static class OSUISnackbarTextView extends OSUIGravityTextView {

        public OSUISnackbarTextView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        // 设置setPadding()无效, 这里使用上面的代码形成如下调用过程 getSnackbar().getView().setPadding().
        @Override
        public void setPadding(int l, int t, int r, int b) {
        }

    }

}
