package com.bradavio.fastpat;

import com.bradavio.fastpat.view.GoldTimerManager;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Field;

import backend.Backend;

/**
 * Robolectric runs every test of a class in one class loader, so the app's process-wide singletons
 * (the EventBus with the subscribers earlier tests left registered, the gold timer, the
 * FileProvider's folders) would outlive a test. Robolectric uses this class (Test + the manifest's application class) for each test: it
 * starts every test as a fresh process would.
 */
public class TestMagicCouponApplication extends MagicCouponApplication {

    @Override
    public void onCreate() {
        reset(EventBus.class, "defaultInstance");
        reset(GoldTimerManager.class, "instance");
        AppDriver.clearFileProviderCache();
        Backend.start();
        Backend.clearFaults();
        super.onCreate();
    }

    private static void reset(Class<?> type, String field) {
        try {
            Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
