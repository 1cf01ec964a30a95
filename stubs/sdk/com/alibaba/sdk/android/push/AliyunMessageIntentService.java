package com.alibaba.sdk.android.push;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.push.notification.CPushMessage;

import java.util.Map;

/**
 * Stand-in for the Aliyun push SDK's AliyunMessageIntentService (not served by any registry): an
 * IntentService that turns a started Intent into the same callbacks as MessageReceiver, with the
 * same actions and extras (listed there). The subclass needs a <service> entry in the manifest.
 */
public abstract class AliyunMessageIntentService extends IntentService {

    public AliyunMessageIntentService() {
        super("AliyunMessageIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String title = intent.getStringExtra(MessageReceiver.EXTRA_TITLE);
        String summary = intent.getStringExtra(MessageReceiver.EXTRA_SUMMARY);
        String action = intent.getAction();
        if (MessageReceiver.ACTION_RECEIVE.equals(action)) {
            if (intent.hasExtra(MessageReceiver.EXTRA_CONTENT)) {
                onMessage(this, new CPushMessage(title, intent.getStringExtra(MessageReceiver.EXTRA_CONTENT)));
            } else {
                onNotification(this, title, summary, MessageReceiver.extraMap(intent));
            }
        } else if (MessageReceiver.ACTION_NOTIFICATION_OPENED.equals(action)) {
            onNotificationOpened(this, title, summary, intent.getStringExtra(MessageReceiver.EXTRA_MAP));
        } else if (MessageReceiver.ACTION_NOTIFICATION_REMOVED.equals(action)) {
            onNotificationRemoved(this, intent.getStringExtra(MessageReceiver.EXTRA_MESSAGE_ID));
        }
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
