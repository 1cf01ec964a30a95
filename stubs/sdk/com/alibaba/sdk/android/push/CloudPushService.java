package com.alibaba.sdk.android.push;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Aliyun push SDK's push service (not served by any registry). No push server is
 * reached: register and addAlias log what they are given and answer onSuccess. Pushes
 * reach the app only as Intents to MessageReceiver / AliyunMessageIntentService (see there).
 */
public class CloudPushService {

    private static final String TAG = "CloudPushService";

    public void register(Context context, CommonCallback callback) {
        Log.i(TAG, "register " + context.getPackageName());
        // Succeeds at once; Aliyun's SDK answers after its push server replies, possibly with
        // onFailed.
        callback.onSuccess("success");
    }

    public void addAlias(String alias, CommonCallback callback) {
        Log.i(TAG, "addAlias " + alias);
        callback.onSuccess("success");
    }
}
