package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;
import android.util.Log;

import com.alibaba.sdk.android.push.CloudPushService;

/**
 * Stand-in for the Aliyun push SDK's entry point (not served by any registry): hands out the one
 * stand-in CloudPushService. init has nothing to set up.
 */
public class PushServiceFactory {

    private static final CloudPushService SERVICE = new CloudPushService();

    public static void init(Context context) {
        // Only logs here, where the SDK's init sets up its push service.
        Log.i("PushServiceFactory", "init " + context.getPackageName());
    }

    public static CloudPushService getCloudPushService() {
        return SERVICE;
    }
}
