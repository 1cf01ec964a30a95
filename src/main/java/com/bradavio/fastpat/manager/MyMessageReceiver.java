/*
 * Push receiver that records an arriving notification's target in AppPrefs. It marks push as
 * enabled and stores the type, plus either an item id or an H5 value. Every other callback does
 * nothing.
 */
package com.bradavio.fastpat.manager;

import android.content.Context;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.bradavio.fastpat.utils.AppPrefs;

import java.util.Map;

public class MyMessageReceiver extends MessageReceiver {
    // 消息接收部分的LOG_TAG
    public static final String TAG = "receiver";

    @Override
    public void onNotificationOpened(Context context, String title, String summary, String extraMap) {
    }

    @Override
    protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {

    }
    /**
     * App处于启动状态时，通知到达的回调函数
     */
    @Override
    protected void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap, int openType, String openActivity, String openUrl) {

    }
    @Override
    protected void onNotificationRemoved(Context context, String messageId) {

    }

    @Override
    public void onNotification(Context context, String title, String summary, Map<String, String> map) {
        AppPrefs.savePushEnabled(true);
        String type = map.get("type");
        AppPrefs.saveType(type);
        if("detail".equals(type)){
            AppPrefs.saveItemId(map.get("item_id"));
        }else if("h5".equals(type)){
            AppPrefs.saveH5(map.get("h5"));

        }
    }

    @Override
    public void onMessage(Context context, CPushMessage cPushMessage) {

    }
}
