package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the JPush client SDK (not served by any registry; io.github.jpush:jiguang-sdk is
 * JPush's server API): no push server is reached; setAlias logs the alias.
 */
public class JPushInterface {

    /**
     * Only logs; JPush's own setAlias registers the alias with JPush's server.
     */
    public static void setAlias(Context context, int sequence, String alias) {
        Log.i("JPushInterface", "setAlias " + sequence + ": " + alias);
    }
}
