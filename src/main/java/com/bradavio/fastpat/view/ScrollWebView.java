/*
 * Forwards each scroll change to one listener, sorted by the vertical offset t into top, bottom or
 * middle. With no listener set, it scrolls like a plain WebView.
 */
package com.bradavio.fastpat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 能回报滚动位置（顶部、底部、中间）的 WebView
 */
public class ScrollWebView extends WebView {

    private ScrollListener scrollListener;

    public interface ScrollListener {
        void onTopReached(int l, int t, int oldl, int oldt);

        void onBottomReached(int l, int t, int oldl, int oldt);

        void onMiddleScroll(int l, int t, int oldl, int oldt);
    }

    public ScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangeListener(ScrollListener listener) {
        this.scrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener == null) {
            return;
        }
        // getContentHeight is in unscaled content units. Multiplying by getScale gives view
        // pixels, comparable with getHeight and t.
        float contentHeight = getContentHeight() * getScale();
        // Top is tested first, so t == 0 never reports bottom, even for content shorter than the
        // view.
        if (t == 0) {
            scrollListener.onTopReached(l, t, oldl, oldt);
        } else if (contentHeight - (getHeight() + t) < 1) {
            scrollListener.onBottomReached(l, t, oldl, oldt);
        } else {
            scrollListener.onMiddleScroll(l, t, oldl, oldt);
        }
    }
}
