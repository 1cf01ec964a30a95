/*
 * Reshapes the tabs of a support TabLayout through reflection. It reads the private
 * slidingTabIndicator field, which holds the LinearLayout of tab views, and then rewrites each
 * tab's padding and layout params. equalizeTabWidths gives every tab zero width and weight 1, so
 * the tabs split the strip evenly. fitTabWidthsToText sizes each tab to its text's measured width
 * plus a fixed margin on both sides. Only tabs present at call time are changed, so tabs must be
 * added first.
 */
package com.bradavio.fastpat.utils;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Field;

/**
 * 描述：TabLayout 的tab宽度工具类（使两个tab能平分TabLayout内容区域）
 */

public class TabLayoutUtils {

    /**
     * 当Tabs较少时，让Tabs的Indicator和Tabs平分TabLayout
     */
    public static void equalizeTabWidths(TabLayout tabLayout, Context context) {
        Class<?> tabLayoutClass = TabLayout.class;
        Field tabStrip = null;
        try {
            // The field is declared on TabLayout itself, also for a subclass; design 28 names it
            // slidingTabIndicator (mTabStrip before). Without it the tabs are left as they are.
            tabStrip = tabLayoutClass.getDeclaredField("slidingTabIndicator");
            tabStrip.setAccessible(true);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            // If the field is missing, the method stops before any tab is touched.
            return;
        }

        LinearLayout llTab = null;
        try {
            if (tabStrip != null) {
                llTab = (LinearLayout) tabStrip.get(tabLayout);
            }
            // If the field holds null, llTab stays null and this loop throws NullPointerException,
            // which the IllegalAccessException catch does not handle.
            for (int i = 0; i < llTab.getChildCount(); i++) {
                View child = llTab.getChildAt(i);
                child.setPadding(0, 0, 0, 0);

                // Width 0 with weight 1 lets LinearLayout divide the width: a 1080 px strip with 3
                // tabs gives each tab 360 px.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        0, ViewGroup.LayoutParams.MATCH_PARENT, 1);

                // setMarginStart/End need API 17 (JELLY_BEAN_MR1); older devices keep the default
                // zero margins of new params.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    params.setMarginStart(PriceFormatter.toPixels(0f, context));
                    params.setMarginEnd(PriceFormatter.toPixels(0f, context));
                }
                // New params replace the existing ones, so any weight or margins set before are
                // lost.
                child.setLayoutParams(params);
                child.invalidate();
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }


    /**
     * 改变TabLayout的宽度，使其处于文字两侧
     */

    public static void fitTabWidthsToText(TabLayout tabLayout, Context context) {
        try {
            //拿到tabLayout的slidingTabIndicator属性（design 28 的 mTabStrip）
            Field tabStripField = TabLayout.class.getDeclaredField("slidingTabIndicator");
            tabStripField.setAccessible(true);

            LinearLayout mTabStrip = (LinearLayout) tabStripField.get(tabLayout);

            // Computed once and applied to every tab.
            int tabMargin = PriceFormatter.toPixels(10, context);
            for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                View tabView = mTabStrip.getChildAt(i);

                //拿到tabView的textView属性（design 28 的 mTextView）
                Field mTextViewField = tabView.getClass().getDeclaredField("textView");
                mTextViewField.setAccessible(true);

                TextView mTextView = (TextView) mTextViewField.get(tabView);

                tabView.setPadding(0, 0, 0, 0);

                //宽度取文字测量后的宽度
                mTextView.getWidth();
                // measure(0, 0) passes UNSPECIFIED specs, so the measured width is the text's
                // natural width, independent of the current layout.
                mTextView.measure(0, 0);
                int width = mTextView.getMeasuredWidth();
                //重写layoutParams布局参数
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                params.width = width;
                // The same tabMargin value, PriceFormatter.toPixels(10, context), is used on both sides
                // of every tab.
                params.leftMargin = tabMargin;//tab的左右间隔
                params.rightMargin = tabMargin;
                tabView.setLayoutParams(params);

                tabView.invalidate();
            }

        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
