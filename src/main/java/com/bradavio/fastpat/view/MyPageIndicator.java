/*
 * A LinearLayout with only the XML constructor; it adds no drawing or state.
 */
package com.bradavio.fastpat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 分页列表的页码指示器
 */
public class MyPageIndicator extends LinearLayout {

    public MyPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
