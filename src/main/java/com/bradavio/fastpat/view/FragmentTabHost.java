/*
 * A TabHost whose tabs carry no real content. setup only runs TabHost.setup(), which must happen
 * before addTab so the host has its tab widget and content frame.
 */
package com.bradavio.fastpat.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TabHost;

/**
 * 底部导航的 TabHost：只管 Tab 按钮；页面由页面容器（ViewPager）显示，
 * 所以不像 support-v4 的 FragmentTabHost 那样把 Fragment 放进容器。
 */
public class FragmentTabHost extends TabHost {

    public FragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setup(Context context, FragmentManager manager, int containerId) {
        super.setup();
    }

    public void addTab(TabSpec tabSpec, Class<?> clss, Bundle args) {
        // TabHost rejects a TabSpec that has no content. Each tab therefore gets a fresh zero-size
        // view that shows nothing, and the page shown stays up to the caller.
        tabSpec.setContent(new TabContentFactory() {
            @Override
            public View createTabContent(String tag) {
                View view = new View(getContext());
                view.setMinimumWidth(0);
                view.setMinimumHeight(0);
                return view;
            }
        });
        addTab(tabSpec);
    }
}
