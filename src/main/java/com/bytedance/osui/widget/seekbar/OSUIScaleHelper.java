/*
 * Touch-driven press-scale effect for a view. Pressing springs the owner's scaleX and scaleY
 * toward a down scale, and releasing or cancelling springs it back to an up scale. Scales and
 * spring parameters come from style attributes or defaults and can be changed through the chained
 * setters. The constructor builds one SpringAnimation on the SCALE property, and doSpringAnim
 * retargets it on each touch change.
 */
package com.bytedance.osui.widget.seekbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.dynamicanimation.animation.FloatPropertyCompat;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;

import com.bytedance.osui.base.R;

public class OSUIScaleHelper implements IOSUIScaleView {
    /**
     * By default a press shrinks the view to 92 percent and a release restores full size.
     */
    public static final float DEF_DOWN_SCALE = 0.92F;
    public static final float DEF_UP_SCALE = 1F;
    public static final float DEF_SPRING_DAMPING_RATIO = 0.55F;
    public static final float DEF_SPRING_STIFFNESS = 800F;
    private static final boolean DEF_ENABLED = true;

    private Context mContext;
    private View mOwner;
    private SpringAnimation mSpringAnimation;
    private float mDownScale = DEF_DOWN_SCALE;
    private float mUpScale = DEF_UP_SCALE;
    private float mSpringDampingRatio = DEF_SPRING_DAMPING_RATIO;
    private float mSpringStiffness = DEF_SPRING_STIFFNESS;
    private boolean mEnabled = DEF_ENABLED;

    public OSUIScaleHelper(Context context, AttributeSet attrs, int defAttr, View owner) {
        this(context, attrs, defAttr, 0, owner);
    }

    public OSUIScaleHelper(Context context, AttributeSet attrs, int defAttr, int defStyleRes,
                           View owner) {
        this.mContext = context;
        this.mOwner = owner;
        // Styled attributes are read only when some source exists. A helper built with null attrs,
        // no default attribute and no style resource keeps the field defaults.
        if(attrs != null || defAttr != 0 || defStyleRes != 0){
            TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.OSUIScale,
                    defAttr, defStyleRes);

            mEnabled = arr.getBoolean(R.styleable.OSUIScale_osui_scaleEnabled, DEF_ENABLED);
            mDownScale = arr.getFloat(R.styleable.OSUIScale_osui_downScale, DEF_DOWN_SCALE);
            mUpScale = arr.getFloat(R.styleable.OSUIScale_osui_upScale, DEF_UP_SCALE);
            mSpringDampingRatio = arr.getFloat(R.styleable.OSUIScale_osui_springDampingRatio,
                    DEF_SPRING_DAMPING_RATIO);
            mSpringStiffness = arr.getFloat(R.styleable.OSUIScale_osui_springStiffness,
                    DEF_SPRING_STIFFNESS);
            arr.recycle();
        }
        // The spring's damping and stiffness are set again on every start, so later setter values
        // take effect on the next press or release.
        SpringForce mSpringForce = new SpringForce()
                .setDampingRatio(mSpringDampingRatio)
                .setStiffness(mSpringStiffness);
        // 1/256 minimum visible change
        mSpringAnimation = new SpringAnimation(mOwner, SCALE)
                .setMinimumVisibleChange(0.00390625F);
        mSpringAnimation.setSpring(mSpringForce);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled effect or a non-clickable owner is ignored, leaving any current scale as it
        // is.
        if(!mEnabled || !mOwner.isClickable()){
            return false;
        }
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                startScaleAnimation(true);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                startScaleAnimation(false);
                break;
            case MotionEvent.ACTION_MOVE:
                // During a drag the target follows the owner's pressed state, so once the view is
                // no longer pressed it springs back up.
                startScaleAnimation(mOwner.isPressed());
                break;
        }
        // Always false, so the owner's own touch handling still decides the event.
        return false;
    }

    @Override
    public IOSUIScaleView setDownUpScale(float down, float up) {
        mDownScale = down;
        mUpScale = up;
        return this;
    }

    @Override
    public IOSUIScaleView setSpringAnimationData(float dampingRatio, float stiffness) {
        mSpringDampingRatio = dampingRatio;
        mSpringStiffness = stiffness;
        return this;
    }

    @Override
    public IOSUIScaleView setScaleEnabled(boolean enabled) {
        mEnabled = enabled;
        return this;
    }

    @Override
    public SpringAnimation getScaleSpringAnimation() {
        return mSpringAnimation;
    }

    @Override
    public void startScaleAnimation(boolean scaleDown) {
        doSpringAnim(scaleDown ? mDownScale : mUpScale);
    }

    private void doSpringAnim(float final_scale) {
        // Skips when the spring already aims at this target, so repeated MOVE events while pressed
        // do not restart a running animation.
        if (Float.compare(final_scale,
                mSpringAnimation.getSpring().getFinalPosition()) == 0) {
            return;
        }
        mSpringAnimation.getSpring()
                .setDampingRatio(mSpringDampingRatio)
                .setStiffness(mSpringStiffness)
                .setFinalPosition(final_scale);
        mSpringAnimation.start();
    }

    /**
     * View of scale property.
     */
    public static final FloatPropertyCompat<View> SCALE =
            new FloatPropertyCompat<View>("scale") {
                @Override
                public float getValue(View object) {
                    // scaleX stands for both axes because setValue always writes them equal.
                    return object.getScaleX();
                }

                @Override
                public void setValue(View object, float value) {
                    object.setScaleX(value);
                    object.setScaleY(value);
                }
            };
}
