/*
 * Shared wrapper around one private preferences file named after the app package. init must run
 * first, because every other method uses the preferences it opens. Each write commits
 * synchronously.
 */
package com.bradavio.fastpat.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public enum SharePreferenceManager {
    INSTANCE;

    private static final String DEFAULT_SP_NAME = "default_sp";

    private SharedPreferences mSharedPreferences;

    public void init(Context context) {
        mSharedPreferences = context.getSharedPreferences(context.getPackageName(),
                Context.MODE_PRIVATE);
    }

    public void saveBoolean(String key, boolean value) {
        // An empty or null key makes every write a no-op and makes the getters return defaults:
        // false, 0, or null for getString.
        if (!TextUtils.isEmpty(key)) {
            mSharedPreferences.edit().putBoolean(key, value).commit();
        }
    }

    public boolean getBoolean(String key) {
        return !TextUtils.isEmpty(key) ? mSharedPreferences.getBoolean(key, false) : false;
    }

    public void saveInt(String key, int value) {
        if (!TextUtils.isEmpty(key)) {
            mSharedPreferences.edit().putInt(key, value).commit();
        }
    }

    public void saveLong(String key, long value) {
        if (!TextUtils.isEmpty(key)) {
            mSharedPreferences.edit().putLong(key, value).commit();
        }
    }

    public long getLong(String key) {
        return !TextUtils.isEmpty(key) ? mSharedPreferences.getLong(key, 0) : 0;
    }

    public int getInt(String key) {
        return !TextUtils.isEmpty(key) ? mSharedPreferences.getInt(key, 0) : 0;
    }

    public void saveString(String key, String value) {
        // An empty or null value is ignored, so a stored string cannot be cleared this way; use
        // remove instead.
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            mSharedPreferences.edit().putString(key, value).commit();
        }
    }

    public String getString(String key) {
        // A missing key returns "", while an empty key returns null.
        return TextUtils.isEmpty(key) ? null : mSharedPreferences.getString(key,"");
    }

    public void remove(String key){
        if(!TextUtils.isEmpty(key) && mSharedPreferences.contains(key)){
            mSharedPreferences.edit().remove(key).commit();
        }
    }
}
