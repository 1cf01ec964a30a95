/*
 * A RecyclerView that takes over a touch gesture only after the finger moves past the touch slop
 * along an axis its layout manager can scroll. Smaller or cross-axis moves are left to children,
 * such as a nested horizontal list. Down and pointer-down events record the active pointer and its
 * start point. Each move is measured from that start, not from the previous move, and then either
 * runs RecyclerView's own interception or returns false. touchSlop follows setScrollingTouchSlop,
 * so it matches the parent class's threshold.
 */
package com.bradavio.fastpat.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewConfigurationCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 更好的分离横向滚动的recyclerview与纵向滚动的recyclerView的冲突
 * 此recyclerView中不能再有RecyclerView，ListView等可以相互滚动的view
 */
public class BetterRecyclerView extends RecyclerView {

    /**
     * Means no tracked pointer. findPointerIndex then gives a negative index, so moves are ignored
     * until a down event sets a real id.
     */
    private static final int INVALID_POINTER = -1;

    private int activePointerId = INVALID_POINTER;

    /**
     * Start point of the active pointer in view coordinates, rounded to the nearest pixel. It is
     * not updated on moves.
     */
    private int lastX;
    private int lastY;

    /**
     * 认为是移动的最小距离
     */
    private int touchSlop;

    public BetterRecyclerView(Context context) {
        this(context, null);
    }

    public BetterRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BetterRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Starts at the platform default, matching RecyclerView's default until
        // setScrollingTouchSlop changes it.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    public void setScrollingTouchSlop(int slopConstant) {
        super.setScrollingTouchSlop(slopConstant);
        final ViewConfiguration vc = ViewConfiguration.get(getContext());
        // Mirrors the constant passed to the parent into the local touchSlop so both use the same
        // threshold. Unrecognized constants leave touchSlop unchanged.
        switch (slopConstant) {
            case TOUCH_SLOP_DEFAULT:
                touchSlop = vc.getScaledTouchSlop();
                break;
            case TOUCH_SLOP_PAGING:
                touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(vc);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        final int action = MotionEventCompat.getActionMasked(ev);
        final int pointerIndex = MotionEventCompat.getActionIndex(ev);

        boolean res = false;

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = MotionEventCompat.getPointerId(ev, 0);
                // Adding 0.5 before the int cast rounds non-negative coordinates to the nearest
                // pixel.
                lastX = (int) (ev.getX() + 0.5f);
                lastY = (int) (ev.getY() + 0.5f);
                // The parent still sees the down event so it can stop a running fling and set up
                // its own tracking.
                res = super.onInterceptTouchEvent(ev);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A newly added finger becomes the active pointer, and its position becomes the
                // new start point.
                activePointerId = MotionEventCompat.getPointerId(ev, pointerIndex);
                lastX = (int) (MotionEventCompat.getX(ev, pointerIndex) + 0.5f);
                lastY = (int) (MotionEventCompat.getY(ev, pointerIndex) + 0.5f);
                res = super.onInterceptTouchEvent(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                final int index = MotionEventCompat.findPointerIndex(ev, activePointerId);
                // If the active pointer is missing from this event, res stays false and the move
                // is not intercepted.
                if (index >= 0) {
                    final int x = (int) (MotionEventCompat.getX(ev, index) + 0.5f);
                    final int y = (int) (MotionEventCompat.getY(ev, index) + 0.5f);
                    int dx = 0;
                    int dy = 0;
                    boolean canScrollHorizontally = false;
                    boolean canScrollVertically = false;
                    switch (getScrollState()) {
                        case SCROLL_STATE_DRAGGING:
                            //正在被外部拖拽,一般为用户正在用手指滚动,直接交给父类处理
                            res = super.onInterceptTouchEvent(ev);
                            break;
                        default:
                            dx = x - lastX;
                            dy = y - lastY;

                            canScrollHorizontally = getLayoutManager().canScrollHorizontally();
                            canScrollVertically = getLayoutManager().canScrollVertically();

                            boolean isHorizontalDrag = false;
                            boolean isVerticalDrag = false;

                            // Take a vertical-only layout manager and a slop of 8. dx=30, dy=5
                            // fails both checks, so false is returned and a nested horizontal list
                            // keeps the gesture. dx=5, dy=20 passes the vertical check and the
                            // parent's interception runs. When both axes can scroll, either axis
                            // past the slop counts, whichever is larger.
                            if (canScrollHorizontally && Math.abs(dx) > touchSlop) {
                                if (Math.abs(dx) >= Math.abs(dy) || canScrollVertically) {
                                    isHorizontalDrag = true;
                                }
                            }

                            if (canScrollVertically && Math.abs(dy) > touchSlop) {
                                if (Math.abs(dy) >= Math.abs(dx) || canScrollHorizontally) {
                                    isVerticalDrag = true;
                                }
                            }

                            //通过判断是否拖动距离超过设定的最小距离,判断是否为拖动

                            if (isVerticalDrag || isHorizontalDrag) {
                                //拖动则交由父类处理
                                res = super.onInterceptTouchEvent(ev);
                            } else {
                                //不拖动则不消耗该事件
                                res = false;
                            }
                            break;
                    }
                }
                break;
            default:
                // Up, cancel, pointer-up and any other actions go straight to RecyclerView's own
                // handling.
                res = super.onInterceptTouchEvent(ev);
                break;
        }
        return res;
    }

}
