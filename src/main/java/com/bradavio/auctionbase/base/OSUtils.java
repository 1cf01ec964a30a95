/*
 * Asks NotificationManagerCompat whether the user currently allows this app to post notifications.
 */
package com.bradavio.auctionbase.base;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

/**
 * 系统设置
 */
public class OSUtils {

    /** 用户是否允许本应用发通知 */
    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
