/*
 * Static helpers with no shared state: price text and dp-to-pixel conversion.
 */
package com.bradavio.fastpat.utils;

import android.content.Context;

import java.text.DecimalFormat;

/**
 * 价格显示与尺寸换算
 */
public class PriceFormatter {

    /**
     * 价格最多两位小数，去掉末尾的 0：19.90 显示为 19.9
     */
    public static String format(double price) {
        return new DecimalFormat("0.##").format(price);
    }

    /**
     * dp 转 px
     */
    public static int toPixels(float dp, Context context) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 15 dp at density 1.5 is
        // 22.5, and 22.5 + 0.5 truncates to 23 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
