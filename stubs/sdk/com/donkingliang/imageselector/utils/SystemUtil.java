package com.donkingliang.imageselector.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * Small working replacement for the device helper the app carried in the image selector module
 * (not served by any registry), on Android's own APIs.
 */
public class SystemUtil {

    /**
     * The phone's IMEI. Where the system refuses it (no READ_PHONE_STATE, or Android 10+, which
     * gives it to system apps only) the ANDROID_ID stands for it. May be null.
     */
    public static String getIMEI(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            return tm.getDeviceId();
        } catch (SecurityException e) {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    /**
     * A string meta-data value of the application's manifest entry, null when there is none.
     */
    public static String getAppMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
