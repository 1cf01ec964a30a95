package com.alibaba.sdk.android.openaccount.ui;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Alibaba OpenAccount SDK (not served by any registry): which layout resource a
 * screen of the SDK shows, by key class.
 */
public class LayoutMapping {

    private static final Map<Class<?>, Integer> LAYOUTS = new HashMap<>();

    public static void put(Class<?> key, int layoutId) {
        LAYOUTS.put(key, layoutId);
    }

    /**
     * The layout put for key, or null when none was.
     */
    public static Integer get(Class<?> key) {
        return LAYOUTS.get(key);
    }
}
