/*
 * Stands in for the app's application class and runs cleanup before the real onCreate. It starts
 * the backend replacement, drains server calls still in flight from an earlier test, and nulls the
 * EventBus and gold-timer singletons through reflection. It also clears the FileProvider cache and
 * the backend's faults, and only then calls the app's own start. The order matters: late answers
 * must be drained while the old singletons are still in place.
 */
package com.bradavio.fastpat;

import android.os.Looper;

import com.bradavio.fastpat.http.HttpRequestManager;
import com.bradavio.fastpat.view.GoldTimerManager;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;

import backend.Backend;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric runs every test of a class in one class loader, so the app's process-wide singletons
 * (the EventBus with the subscribers earlier tests left registered, the gold timer, the
 * FileProvider's folders, the backend's faults, the server calls still on their way) would outlive
 * a test. Robolectric uses this class (Test + the manifest's application class) for each test: it
 * starts every test as a fresh process would.
 */
public class TestMagicCouponApplication extends MagicCouponApplication {

    @Override
    public void onCreate() {
        Backend.start();
        finishEarlierCalls();
        reset(EventBus.class, "defaultInstance");
        reset(GoldTimerManager.class, "instance");
        AppDriver.clearFileProviderCache();
        Backend.clearFaults();
        super.onCreate();
    }

    /**
     * A call an earlier test left on its way would answer into this test (a late 401 clears its
     * token, a late popup counts in its preferences): it ends first, and what it posted runs while
     * the earlier test's preferences are still the app's.
     */
    private static void finishEarlierCalls() {
        Dispatcher calls = ((OkHttpClient) ReflectionHelpers.getField(HttpRequestManager.INSTANCE, "mOkHttpClient")).dispatcher();
        // Polls every 20 ms for at most 10 seconds; if calls are still running at the deadline it
        // goes on rather than failing.
        for (long end = System.currentTimeMillis() + 10000; calls.runningCallsCount() > 0 && System.currentTimeMillis() < end; ) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        try {
            // Runs the main-looper tasks those late answers posted, so they execute now instead of
            // during this test's setup.
            shadowOf(Looper.getMainLooper()).idle();
        } catch (RuntimeException e) {
            // an earlier test's screen that is gone
        }
    }

    private static void reset(Class<?> type, String field) {
        try {
            Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            // The null target only works for static fields; a field name that does not exist ends
            // in an AssertionError, which fails the test at startup.
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
