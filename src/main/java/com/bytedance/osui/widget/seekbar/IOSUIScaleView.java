package com.bytedance.osui.widget.seekbar;

import android.view.MotionEvent;

import androidx.dynamicanimation.animation.SpringAnimation;

/**
 * A view with a spring press-scale effect. The setters return the view so calls can be chained.
 */
public interface IOSUIScaleView {
    /**
     * 设置自定义点击缩放
     * @param down 按下缩放比例
     * @param up 抬起恢复比例
     * @return 设置
     */
    IOSUIScaleView setDownUpScale(float down, float up);

    /**
     * 设置自定义spring动画
     * @param dampingRatio 阻尼
     * @param stiffness 刚度
     * @return 设置
     */
    IOSUIScaleView setSpringAnimationData(float dampingRatio, float stiffness);

    /**
     * 启用或者禁用点击缩放效果
     * @param enabled 启用或禁用
     * @return 设置
     */
    IOSUIScaleView setScaleEnabled(boolean enabled);

    // 获取动画对象，可以自己修改
    SpringAnimation getScaleSpringAnimation();
    // 启动动画是否缩放
    void startScaleAnimation(boolean scaleDown);
    // view 触摸事件拦截
    boolean onTouchEvent(MotionEvent event);
}
