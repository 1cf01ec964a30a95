package com.bradavio.fastpat.label;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.bradavio.fastpat.AppDriver;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A user's gestures on the label and topic lists, and what the tests read back from them. */
final class Gestures {

    private Gestures() {
    }

    /** A finger drag on v from y0 to y1, held still at the end so that it stops without a fling. */
    static void drag(View v, float y0, float y1) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        touch(v, t, t, MotionEvent.ACTION_DOWN, x, y0);
        for (int i = 1; i <= 10; i++) {
            touch(v, t, t + i * 100, MotionEvent.ACTION_MOVE, x, y0 + (y1 - y0) * i / 10);
        }
        touch(v, t, t + 3000, MotionEvent.ACTION_MOVE, x, y1);
        touch(v, t, t + 3000, MotionEvent.ACTION_UP, x, y1);
        AppDriver.idle(0);
    }

    /** A tap (down, up) on v, for rows that take raw touches. */
    static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        touch(v, t, t, MotionEvent.ACTION_DOWN, 10, 10);
        touch(v, t, t + 80, MotionEvent.ACTION_UP, 10, 10);
        AppDriver.idle(0);
    }

    private static void touch(View v, long down, long t, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, t, action, x, y, 0);
        v.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Drags the list up until its end shows; the drag that stops there is what asks for more. */
    static void toEnd(RecyclerView list) {
        do {
            drag(list, list.getHeight() * 0.9f, list.getHeight() * 0.1f);
        } while (list.canScrollVertically(1));
    }

    /**
     * Pulls the layout down far enough to refresh; the listener is then called as the end of the
     * spinner's animation calls it (Robolectric draws no frames, so the animation does not end).
     */
    static void pull(SwipeRefreshLayout layout) {
        drag(layout, 10, layout.getHeight() * 0.8f);
        try {
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The row at position p, scrolled into view. */
    static View row(RecyclerView list, int p) {
        list.scrollToPosition(p);
        AppDriver.idle(0);
        return list.findViewHolderForAdapterPosition(p).itemView;
    }

    /** Rows plus the load-more footer, once the list has an adapter. */
    static int count(RecyclerView list) {
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    /** Waits until the list holds n rows (footer included). */
    static void waitForCount(final RecyclerView list, final int n) {
        AppDriver.waitUntil(n + " rows", () -> count(list) == n);
    }

    /** Lets the gold timer's seconds go by (the main looper's clock). */
    static void seconds(int s) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(s));
    }

    /** Drops the activities started so far, so that the next one is what the next tap starts. */
    static void clearStarted() {
        while (AppDriver.nextIntent() != null) {
            // drained
        }
    }

    /** The next activity started is of this type; returns its Intent. */
    static Intent started(Class<?> type) {
        Intent intent = AppDriver.nextIntent();
        assertEquals(type.getName(), intent == null ? null : intent.getComponent().getClassName());
        return intent;
    }
}
