/*
 * LinearLayoutManager whose smooth scroll caps the distance used for timing. Jumps to far
 * positions therefore finish sooner than the default scroller allows.
 */
package com.bradavio.fastpat.manager;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

/** 线性布局管理器    解决RecyclerView.smoothScrollToPosition 滑动太慢， */
public class FastScrollManger extends LinearLayoutManager {

    public FastScrollManger(Context context) {
        super(context);
    }

    public FastScrollManger(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state,
                                       int position) {
        // A new scroller is built for each call, and it asks this layout manager for the direction
        // toward the target position.
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                return FastScrollManger.this.computeScrollVectorForPosition(targetPosition);
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                return super.calculateSpeedPerPixel(displayMetrics);
            }

            @Override
            protected int calculateTimeForScrolling(int dx) {
                // Any distance above 8000 pixels is timed as 8000, e.g. a 20000-pixel scroll gets
                // the duration of an 8000-pixel one. Shorter scrolls keep the default timing.
                if(dx > 8000){
                    dx = 8000;
                }
                return super.calculateTimeForScrolling(dx);
            }

        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
