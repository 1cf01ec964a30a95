package com.umeng.socialize.utils;

import android.content.Context;

/**
 * Stand-in for the Umeng share SDK (not served by any registry): the share stand-in needs no
 * context beside the one each call hands it, so the screens' context is not kept.
 */
public class ContextUtil {

    public static void setContext(Context ctx) {
    }
}
