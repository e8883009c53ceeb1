/*
 * Builds and configures an OSUIBarTab through a fluent builder: the setters only record values in
 * builder fields, and build() creates the tab and copies the texts and drawables into it. It then
 * forwards only the options that differ from their unset markers (0, null or -1) and applies width
 * and height. setup() runs last, so the buttons are created with every option already in place.
 */
package com.bytedance.osui.buttontab;

import android.content.Context;
import android.content.res.ColorStateList;

import java.util.ArrayList;
import java.util.List;

public class OSUIBarHelper {
    public static TabBuilder createTabBuilder(Context context) {
        return new TabBuilder(context);
    }

    public static class TabBuilder {
        private Context mContext;
        private CharSequence[] mStrData;
        private List<Integer> mBtnDrawables = new ArrayList<>();
        private OSUIBarTab.OnTabItemClickListener mTabItemClickListener;
        /**
         * -1 means no default tab; build forwards only values of 0 or more.
         */
        private int mDefActivableTabNum = -1;

        /**
         * 0 means the tab keeps its own size defaults; build forwards only non-zero width and
         * height, so a size of 0 cannot be passed through the builder.
         */
        private int mWidth = 0;
        private int mHeight = 0;

        private int mTabMargin = 0;
        private int mTabTextSize = 0;
        private ColorStateList mTabTextColor;
        private int mTabBackgroundRes = -1;

        private TabBuilder(Context context) {
            mContext = context;
        }

        public TabBuilder setData(CharSequence[] strData, List<Integer> btnDrawables) {
            this.setTabTextData(strData);
            setBtnDrawables(btnDrawables);
            return this;
        }

        public TabBuilder setTabTextData(CharSequence[] strData) {
            this.mStrData = strData;
            return this;
        }

        /**
         * A null list leaves the previously stored drawables in place; otherwise the builder's
         * list is refilled from the given one, so later changes to the caller's list do not reach
         * the builder.
         */
        public TabBuilder setBtnDrawables(List<Integer> btnDrawables) {
            if (btnDrawables != null) {
                mBtnDrawables.clear();
                mBtnDrawables.addAll(btnDrawables);
            }
            return this;
        }

        public TabBuilder setOnTabItemClickListener(OSUIBarTab.OnTabItemClickListener listener) {
            this.mTabItemClickListener = listener;
            return this;
        }

        public TabBuilder setDefActivableTabPos(int num) {
            this.mDefActivableTabNum = num;
            return this;
        }

        /**
         * Text data must be set before calling build, because setTabGroupData reads the length of
         * the array.
         */
        public OSUIBarTab build() {
            OSUIBarTab tabs = new OSUIBarTab(mContext);
            tabs.setTabGroupData(mStrData);
            tabs.setButtonDrawable(mBtnDrawables);

            if (mTabMargin != 0) {
                tabs.setTabMargin(mTabMargin);
            }
            if (mTabTextSize != 0) {
                tabs.setTabTextSize(mTabTextSize);
            }
            if (mTabTextColor != null) {
                tabs.setTabTextColor(mTabTextColor);
            }
            if (mTabBackgroundRes != -1) {
                tabs.setTabBackgroundRes(mTabBackgroundRes);
            }
            if (mTabItemClickListener != null) {
                tabs.setOnTabItemClickListener(mTabItemClickListener);
            }
            if (mDefActivableTabNum >= 0) {
                tabs.setDefActivableTab(mDefActivableTabNum);
            }

            adjustSmartisanStyle(tabs);

            // setup runs after all options because it reads margin, text size, color, background
            // and drawables while creating each button; options set on the tab afterwards do not
            // reach buttons that already exist.
            tabs.setup();
            return tabs;
        }

        public TabBuilder setWidth(int width) {
            this.mWidth = width;
            return this;
        }

        public TabBuilder setHeight(int height) {
            this.mHeight = height;
            return this;
        }

        public TabBuilder setTabMargin(int tabMargin) {
            mTabMargin = tabMargin;
            return this;
        }

        public TabBuilder setTabTextSize(int tabTextSize) {
            mTabTextSize = tabTextSize;
            return this;
        }

        public TabBuilder setTabTextColor(ColorStateList tabTextColor) {
            mTabTextColor = tabTextColor;
            return this;
        }

        public TabBuilder setTabBackgroundRes(int tabBackgroundRes) {
            mTabBackgroundRes = tabBackgroundRes;
            return this;
        }

        /**
         * The tab measures at an exact size only when the stored value is positive, so a negative
         * value sent here leaves the parent's measure spec in use.
         */
        private void adjustSmartisanStyle(OSUIBarTab tabs) {
            if(mWidth != 0) {
                tabs.setWidth(mWidth);
            }
            if(mHeight != 0) {
                tabs.setHeight(mHeight);
            }
        }
    }
}
