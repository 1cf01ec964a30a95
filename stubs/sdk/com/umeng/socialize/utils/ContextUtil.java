package com.umeng.socialize.utils;

import android.content.Context;

/**
 * Stand-in for the Umeng share SDK (not served by any registry): keeps the context the screens
 * hand to the share service.
 */
public class ContextUtil {

    private static Context context;

    public static void setContext(Context ctx) {
        context = ctx.getApplicationContext();
    }
}
