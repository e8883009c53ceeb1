/*
 * Image view that adds the spring press-scale effect by delegating every IOSUIScaleView call to
 * its own OSUIScaleHelper. Each touch event goes to the helper first and then to the normal image
 * view handling.
 */
package com.bytedance.osui.widget.seekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.dynamicanimation.animation.SpringAnimation;

import com.bytedance.osui.common.OSUIImageView;

public class OSUIScaleImageView extends OSUIImageView implements IOSUIScaleView {
    private OSUIScaleHelper mScaleHelper;

    public OSUIScaleImageView(Context context) {
        super(context);
        // The one- and two-argument forms pass 0 as the default attribute, so the helper reads
        // styled values only from XML attrs, when present.
        init(context, null, 0);
    }

    public OSUIScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public OSUIScaleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        mScaleHelper = new OSUIScaleHelper(context, attrs, defStyleAttr, this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The helper's result is ignored. It runs before the superclass updates the pressed state,
        // so on MOVE it sees the state left by the previous event.
        mScaleHelper.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    @Override
    public IOSUIScaleView setDownUpScale(float down, float up) {
        mScaleHelper.setDownUpScale(down, up);
        // Returns the view rather than the helper, so chained calls keep targeting this view.
        return this;
    }

    @Override
    public IOSUIScaleView setSpringAnimationData(float dampingRatio, float stiffness) {
        mScaleHelper.setSpringAnimationData(dampingRatio, stiffness);
        return this;
    }

    @Override
    public IOSUIScaleView setScaleEnabled(boolean enabled) {
        mScaleHelper.setScaleEnabled(enabled);
        return this;
    }

    @Override
    public SpringAnimation getScaleSpringAnimation() {
        return mScaleHelper.getScaleSpringAnimation();
    }

    @Override
    public void startScaleAnimation(boolean scaleDown) {
        mScaleHelper.startScaleAnimation(scaleDown);
    }

}
