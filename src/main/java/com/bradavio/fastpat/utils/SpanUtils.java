/*
 * Wraps a string in a new SpannableString carrying a single span, either a foreground color or a
 * relative text size, over a given range or the whole text. Each method takes a plain String, so
 * passing one result into another drops the earlier span; two styles have to be applied to the
 * same SpannableString directly. Colors go through Color.parseColor, which accepts forms such as
 * "#FF0000" and throws IllegalArgumentException for unknown strings.
 */
package com.bradavio.fastpat.utils;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;

public class SpanUtils {
    /**
     * start is inclusive and end exclusive: for "剩3天", start 1 and end 2 color only "3". With
     * INCLUSIVE_EXCLUSIVE, text inserted at start takes the color and text inserted at end does
     * not.
     */
    public static SpannableString applyColorRange(String str, String color, int start, int end) {
        SpannableString spannableString = new SpannableString(str);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor(color)), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    public static SpannableString applyColor(String str, String color) {
        SpannableString spannableString = new SpannableString(str);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor(color)), 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * sz multiplies the current text size, so 1.5f draws the range at 150%.
     */
    public static SpannableString applySizeRange(String str, float sz, int start, int end) {
        SpannableString spannableString = new SpannableString(str);
        spannableString.setSpan(new RelativeSizeSpan(sz), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    public static SpannableString applySize(String str, float sz) {
        SpannableString spannableString = new SpannableString(str);
        spannableString.setSpan(new RelativeSizeSpan(sz), 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

}
