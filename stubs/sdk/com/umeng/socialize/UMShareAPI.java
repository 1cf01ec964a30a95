package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the Umeng share SDK's UMShareAPI (not served by any registry). No platform is
 * reached. getPlatformInfo answers onStart, then onComplete with a user it makes up: one random id
 * per platform, made on first use and kept in this stand-in's own SharedPreferences, so the same
 * install always signs in as the same user. The map carries every key the callers read:
 * uid, openid, name, screen_name, gender, iconurl, profile_image_url (the icon: a placeholder
 * image URL of the backend's replacement, img.example). deleteOauth answers onComplete and keeps
 * the user. Callbacks run on the main thread.
 */
public class UMShareAPI {

    private static final String PREFS = "umeng_socialize_standin";
    private static final int ACTION_DELETE = 1;
    private static final int ACTION_GET_PROFILE = 2;

    private final Context context;

    private UMShareAPI(Context context) {
        this.context = context.getApplicationContext();
    }

    public static UMShareAPI get(Context context) {
        // This makes a new object on each call, whereas Umeng's get hands back one shared
        // instance.
        return new UMShareAPI(context);
    }

    /**
     * This does nothing here, whereas Umeng's UMShareAPI uses this call to pass the platform app's
     * reply to the waiting listener.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        final Map<String, String> user = madeUpUser(platform);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                listener.onComplete(platform, ACTION_GET_PROFILE, user);
            }
        });
    }

    public void deleteOauth(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(platform, ACTION_DELETE, new HashMap<String, String>());
            }
        });
    }

    private Map<String, String> madeUpUser(SHARE_MEDIA platform) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String key = "uid_" + platform.name();
        String uid = prefs.getString(key, null);
        if (uid == null) {
            uid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(key, uid).commit();
        }
        String name = "用户" + uid.substring(0, 6);
        Map<String, String> user = new HashMap<>();
        user.put("uid", uid);
        user.put("openid", uid);
        user.put("name", name);
        user.put("screen_name", name);
        user.put("gender", Character.digit(uid.charAt(0), 16) % 2 == 0 ? "男" : "女");
        String icon = "http://img.example/avatar/" + uid + ".png";
        user.put("iconurl", icon);
        user.put("profile_image_url", icon);
        return user;
    }
}
