package com.bytedance.osui.common;

/**
 * @description: 设置会自动改变透明度的 View 的功能
 */
public interface IOSUIAlpha {
    /**
     * 设置按下时的按钮透明度是否变化
     *
     * @param changeAlphaWhenPress 按钮按下的时候是否改变透明度
     */
    void setChangeAlphaWhenPress(boolean changeAlphaWhenPress);

    /**
     * 设置不可用时的按钮透明度是否变化
     *
     * @param changeAlphaWhenDisable 按钮不可用的时候是否改变透明度
     */
    void setChangeAlphaWhenDisable(boolean changeAlphaWhenDisable);
}
