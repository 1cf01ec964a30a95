/*
 * Startup for the whole process. It keeps the application context in a static field, prepares
 * SharePreferenceManager, records the first-launch time once, registers for push, calls
 * UMShareAPI.get and initialises the ad SDK. All of this runs on the main thread before any
 * Activity is created.
 */
package com.bradavio.fastpat;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.bradavio.fastpat.manager.SharePreferenceManager;
import com.bradavio.fastpat.utils.AppPrefs;
import com.umeng.socialize.UMShareAPI;

import cn.com.ad4.quad.sqyhq.QUAD;

/**
 * 应用入口：初始化本地存储、推送、友盟和广告SDK
 */
public class MagicCouponApplication extends Application {

    /**
     * Assigned in onCreate; it is null before Application.onCreate has run.
     */
    public static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        // Runs before the AppPrefs calls below.
        SharePreferenceManager.INSTANCE.init(this);
        //首次使用的时间（秒），DateUtils.isExpiredOverThreeDays 据此判断
        if (AppPrefs.getOneDay() == 0) {
            // Stored in seconds, not milliseconds: 5 999 ms becomes 5 s. It is written only while
            // the stored value is 0, so later launches keep the first time.
            AppPrefs.saveOneDay(System.currentTimeMillis() / 1000);
        }
        initPush();
        UMShareAPI.get(this);
        //广告SDK（广告服务器按 appkey 识别本应用）
        QUAD.init(this, "fastpat", false);
    }

    private void initPush() {
        PushServiceFactory.init(this);
        // Both callbacks only log the outcome, and startup goes on either way.
        PushServiceFactory.getCloudPushService().register(this, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                Log.i("push", "register success: " + response);
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                Log.i("push", "register failed: " + errorCode + " " + errorMessage);
            }
        });
    }
}
