package com.alibaba.sdk.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alibaba.sdk.android.push.notification.CPushMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Stand-in for the Aliyun push SDK's MessageReceiver (not served by any registry). There is no
 * push server: a push is an Intent sent to the subclass, which the manifest declares as a receiver
 * for the three actions below (a test, or adb shell am broadcast, sends it). onReceive turns it
 * into one callback:
 * <pre>
 * "com.alibaba.sdk.android.push.RECEIVE"
 *     with extra "content"  -> onMessage(context, new CPushMessage(title, content))
 *     without               -> onNotification(context, title, summary, extraMap)
 * "com.alibaba.push2.action.NOTIFICATION_OPENED"  -> onNotificationOpened(context, title, summary, extraMap text)
 * "com.alibaba.push2.action.NOTIFICATION_REMOVED" -> onNotificationRemoved(context, messageId)
 * </pre>
 * Extras, all Strings: "title", "summary", "content", "messageId", and "extraMap", a JSON object
 * of strings such as {"type":"detail","item_id":"42"}, handed on as a Map (empty when absent or
 * not JSON) or as the text itself. onNotificationClickedWithNoAction and
 * onNotificationReceivedInApp are never called by the stand-in. AliyunMessageIntentService does
 * the same for Intents started as a service.
 */
public abstract class MessageReceiver extends BroadcastReceiver {

    static final String ACTION_RECEIVE = "com.alibaba.sdk.android.push.RECEIVE";
    static final String ACTION_NOTIFICATION_OPENED = "com.alibaba.push2.action.NOTIFICATION_OPENED";
    static final String ACTION_NOTIFICATION_REMOVED = "com.alibaba.push2.action.NOTIFICATION_REMOVED";
    static final String EXTRA_TITLE = "title";
    static final String EXTRA_SUMMARY = "summary";
    static final String EXTRA_CONTENT = "content";
    static final String EXTRA_MESSAGE_ID = "messageId";
    static final String EXTRA_MAP = "extraMap";

    @Override
    public void onReceive(Context context, Intent intent) {
        String title = intent.getStringExtra(EXTRA_TITLE);
        String summary = intent.getStringExtra(EXTRA_SUMMARY);
        String action = intent.getAction();
        if (ACTION_RECEIVE.equals(action)) {
            if (intent.hasExtra(EXTRA_CONTENT)) {
                onMessage(context, new CPushMessage(title, intent.getStringExtra(EXTRA_CONTENT)));
            } else {
                onNotification(context, title, summary, extraMap(intent));
            }
        } else if (ACTION_NOTIFICATION_OPENED.equals(action)) {
            onNotificationOpened(context, title, summary, intent.getStringExtra(EXTRA_MAP));
        } else if (ACTION_NOTIFICATION_REMOVED.equals(action)) {
            onNotificationRemoved(context, intent.getStringExtra(EXTRA_MESSAGE_ID));
        }
    }

    static Map<String, String> extraMap(Intent intent) {
        Map<String, String> map = new HashMap<>();
        String text = intent.getStringExtra(EXTRA_MAP);
        if (text == null) {
            return map;
        }
        try {
            JSONObject json = new JSONObject(text);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, json.optString(key));
            }
        } catch (JSONException e) {
            Log.e("MessageReceiver", "extraMap is not a JSON object: " + text, e);
        }
        return map;
    }

    protected abstract void onNotification(Context context, String title, String summary, Map<String, String> extraMap);

    protected abstract void onMessage(Context context, CPushMessage message);

    protected abstract void onNotificationOpened(Context context, String title, String summary, String extraMap);

    /**
     * Never called here; the Aliyun SDK calls this when a notification with no open action is
     * tapped, and the next method when a push arrives while the app is in front.
     */
    protected abstract void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap);

    protected abstract void onNotificationReceivedInApp(Context context, String title, String summary,
                                                        Map<String, String> extraMap, int openType,
                                                        String openActivity, String openUrl);

    protected abstract void onNotificationRemoved(Context context, String messageId);
}
