package com.bradavio.fastpat.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 底部导航的 TabHost：support-v4 的 FragmentTabHost，供布局以本包的名字使用。
 */
public class FragmentTabHost extends android.support.v4.app.FragmentTabHost {

    public FragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
