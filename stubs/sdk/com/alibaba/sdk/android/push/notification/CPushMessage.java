package com.alibaba.sdk.android.push.notification;

/**
 * Stand-in for the Aliyun push SDK (not served by any registry): a push message (not a
 * notification), made by MessageReceiver / AliyunMessageIntentService from a received Intent.
 */
public class CPushMessage {

    private final String title;
    private final String content;

    public CPushMessage(String title, String content) {
        this.title = title;
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
