/*
 * Wraps android.util.Log so null or empty messages are never logged. The static enabled switch
 * silences debug, verbose and warn, while info and error ignore it.
 */
package com.bradavio.fastpat.utils;

import android.util.Log;

public class LogUtils {
    /**
     * Public and mutable, so any code can turn the gated levels on or off at runtime.
     */
    public static boolean enabled = true;

    public static void debug(String tag, String msg) {
        if (enabled && msg != null && !msg.equals("")) {
            Log.d(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        if (msg != null && !msg.equals("")) {
            Log.i(tag, msg);
        }
    }

    public static void verbose(String tag, String msg) {
        if (enabled && msg != null && !msg.equals("")) {
            Log.v(tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        if (enabled && msg != null && !msg.equals("")) {
            Log.w(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        if (msg != null && !msg.equals("")) {
            Log.e(tag, msg);
        }
    }
}
