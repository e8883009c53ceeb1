/*
 * Sets a view's alpha from its pressed and enabled states. An owning view such as OSUIButton
 * forwards each change to onPressedChanged or onEnabledChanged, and the two switches reapply the
 * current state at once. The view is held weakly, so once it is gone every call does nothing.
 */
package com.bytedance.osui.common;

import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Changes a view's alpha while it is pressed or disabled. It reads nothing from the view when
 * built, so a view can create it while its own constructor is still running.
 */
public class OSUIAlphaHelper {
    private static final float NORMAL_ALPHA = 1f;
    private static final float PRESSED_ALPHA = 0.5f;
    private static final float DISABLED_ALPHA = 0.3f;

    private final WeakReference<View> mTarget;
    private boolean mChangeAlphaWhenPress = true;
    private boolean mChangeAlphaWhenDisable = true;

    public OSUIAlphaHelper(View target) {
        mTarget = new WeakReference<>(target);
    }

    /**
     * Reapplies the press alpha at once from the view's current pressed state, so turning the
     * switch off while pressed restores full alpha.
     */
    public void setChangeAlphaWhenPress(boolean changeAlphaWhenPress) {
        mChangeAlphaWhenPress = changeAlphaWhenPress;
        View target = mTarget.get();
        if (target != null) {
            onPressedChanged(target, target.isPressed());
        }
    }

    public void setChangeAlphaWhenDisable(boolean changeAlphaWhenDisable) {
        mChangeAlphaWhenDisable = changeAlphaWhenDisable;
        View target = mTarget.get();
        if (target != null) {
            onEnabledChanged(target, target.isEnabled());
        }
    }

    /**
     * A disabled view returns early and keeps its disabled alpha: pressing a disabled view leaves
     * it at 0.3, not 0.5.
     */
    public void onPressedChanged(View current, boolean pressed) {
        View target = mTarget.get();
        if (target == null || !current.isEnabled()) {
            return;
        }
        target.setAlpha(mChangeAlphaWhenPress && pressed ? PRESSED_ALPHA : NORMAL_ALPHA);
    }

    public void onEnabledChanged(View current, boolean enabled) {
        View target = mTarget.get();
        if (target == null) {
            return;
        }
        float alpha = mChangeAlphaWhenDisable && !enabled ? DISABLED_ALPHA : NORMAL_ALPHA;
        // When called for another view, the target's enabled state follows that view; when the
        // target calls for itself, its state is already set.
        if (current != target && target.isEnabled() != enabled) {
            target.setEnabled(enabled);
        }
        target.setAlpha(alpha);
    }
}
