/*
 * Holds an ad listener and an activity set through bind, and records the coordinates of touch-down
 * and touch-up events in fields while passing each event on to RelativeLayout. It also receives
 * the countdown callbacks, whose bodies are empty.
 */
package cn.com.ad4.quad.view;

import android.app.Activity;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import cn.com.ad4.quad.listener.AdListener;

public final class SplashLayout extends RelativeLayout implements CountDownView.CountDownListener {

    private AdListener listener;
    private Activity activity;

    private int downX;

    private int downY;

    private int upX;

    private int upY;

    /**
     * Replaces any previously bound listener and activity.
     */
    public final void bind(final AdListener listener, final Activity activity) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // The int cast truncates coordinates to whole pixels; the values are kept across gestures
        // until the next matching action overwrites them.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = (int) event.getX();
            downY = (int) event.getY();
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            upX = (int) event.getX();
            upY = (int) event.getY();
        }
        // upX stays 0 until an ACTION_UP with a positive x; after that, this branch runs on every
        // event.
        if (upX > 0)
        {
            String[] values = new String[]{String.valueOf(downX),String.valueOf(downY),String.valueOf(upX),String.valueOf(upY)};
        }
        return super.onTouchEvent(event);
    }

    @Override
    public final void onCountDownStart() {}

    @Override
    public final void onCountDownLoading(int remainingSeconds) {}

    @Override
    public final void onCountDownFinish() {}

    protected SplashLayout() {
        super(null);
    }
}
