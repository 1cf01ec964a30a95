/*
 * Static helpers that drive Robolectric views the way a user would and read results back: drags to
 * a list's end, a pull-to-refresh whose listener is then called through reflection, scrolling a
 * row into view, counting adapter items, moving the main looper's clock on, and reading started
 * activities. clearStarted and started both read AppDriver's queue of started intents, so a test
 * empties it before a tap and then takes exactly the one intent that tap started.
 */
package com.bradavio.fastpat.label;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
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

    /** Drags the list up until its end shows; the drag that stops there is what asks for more. */
    static void toEnd(RecyclerView list) {
        // Each drag runs from 90% to 10% of the list's height (a 1000-pixel list: y 900 to y 100);
        // being a do-while, a list that already shows its end still gets one drag.
        do {
            AppDriver.drag(list, list.getHeight() * 0.9f, list.getHeight() * 0.1f);
        } while (list.canScrollVertically(1));
    }

    /**
     * Pulls the layout down far enough to refresh; the listener is then called as the end of the
     * spinner's animation calls it (Robolectric draws no frames, so the animation does not end).
     */
    static void pull(SwipeRefreshLayout layout) {
        // Drags from 10 pixels below the top down to 80% of the height, e.g. 800 on a 1000-pixel
        // layout.
        AppDriver.drag(layout, 10, layout.getHeight() * 0.8f);
        try {
            // getDeclaredField throws when the support library has no field of this name, and that
            // surfaces as an AssertionError around the cause.
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The row at position p, scrolled into view. */
    static View row(RecyclerView list, int p) {
        // scrollToPosition only asks for a layout; idling the main looper lets that layout run, so
        // the view holder exists when it is looked up.
        list.scrollToPosition(p);
        AppDriver.idle(0);
        return list.findViewHolderForAdapterPosition(p).itemView;
    }

    /** Rows plus the load-more footer, once the list has an adapter. */
    static int count(RecyclerView list) {
        // -1 means no adapter yet, so a wait for any row count of zero or more keeps waiting.
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    /** Waits until the list holds n rows (footer included). */
    static void waitForCount(final RecyclerView list, final int n) {
        // n counts the footer too, so a page of 10 rows is waited for as 11.
        AppDriver.waitUntil(n + " rows", () -> count(list) == n);
    }

    /** Lets the gold timer's seconds go by (the main looper's clock). */
    static void seconds(int s) {
        // idleFor moves the main looper's clock by s seconds and runs what falls due, so timer
        // ticks happen without real waiting.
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
        // With no intent, null is compared with the expected class name, so the assertion fails
        // with a message rather than a NullPointerException.
        assertEquals(type.getName(), intent == null ? null : intent.getComponent().getClassName());
        return intent;
    }
}
