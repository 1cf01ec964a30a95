/*
 * Static helpers that read device and display facts, convert between timestamps and text, clean up
 * full-width text and build a signed request query. Most readers catch their own exceptions and
 * return a default instead of throwing: 0, "" or null. Callers must treat those defaults as
 * "unknown". buildQueryParams hashes the device id, Android id and serial number together, then
 * adds the time, a random number and the first non-loopback IP. buildAuthUrl hashes that query
 * with the app id and secret key and appends the result as auth_code.
 */
package com.bradavio.fastpat.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Random;
import java.util.regex.Pattern;

public class DeviceUtils {

    public static void hideSoftInput(View view){
        // The view's window token tells the input method manager which window's keyboard to close;
        // the 0 flag passes no extra hide options.
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static boolean isPhoneNumber(String phoneNum) {
        if (TextUtils.isEmpty(phoneNum)) {
            return false;
        }

        // Accepts exactly 11 digits: a leading 1, then one of 3, 4, 5, 7 or 8, then nine more
        // digits. For example, 13812345678 matches, while 12812345678 and 1381234567 do not.
        // matches() needs the whole string to fit, so spaces or a country-code prefix fail.
        return phoneNum.matches("[1][34578]\\d{9}");
    }

    public static String getDensity(Context context) {
        // Density is the display's scale factor as a float, so a 2x screen yields the text "2.0".
        return context != null ? ("" + context.getResources().getDisplayMetrics().density) : "";
    }

    public static int getScreenWidth(Context context) {
        int result = 0;
        try {
            if (context != null) {
                // Stays 0 when context is null or the metrics lookup throws, so 0 means "unknown
                // width".
                result = context.getResources().getDisplayMetrics().widthPixels;
            }
        } catch (Exception e) {
        }
        return result;
    }

    public static int getScreenHeight(Context context) {
        int result = 0;
        try {
            if (context != null) {
                result = context.getResources().getDisplayMetrics().heightPixels;
            }
        } catch (Exception e) {
        }
        return result;
    }

    @SuppressLint("NewApi")
    public static String getDeviceId(Context context) {
        // Starts as "". Because the catch is empty, an exception leaves whatever was last
        // assigned.
        String result = "";
        try {
            if (context == null) {
                result = "";
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // From Android 6.0 READ_PHONE_STATE is a runtime permission, so without it "" is
                // returned and getDeviceId is never called; older versions query the manager
                // directly.
                if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    result = "";
                } else {
                    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    result = telephonyManager.getDeviceId();
                }
            } else {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                result = telephonyManager != null ? telephonyManager.getDeviceId() : "";
            }
        } catch (Exception e) {
        }
        return result;
    }

    public static String getAndroidId(Context context) {
        String androidId = "";
        try {
            // A null context throws inside this call, which is caught, so the result is then "".
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
        }
        return androidId;
    }

    public static String getSerialNumber() {
        String serial = null;
        try {
            // SystemProperties is a hidden platform class, so it is reached by reflection. Its
            // static get(String) is invoked with the property name, and the receiver argument is
            // ignored for a static method. Any reflective failure leaves serial null.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            serial = (String) get.invoke(c, "ro.serialno");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return serial;
    }

    public static String getIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    // Walks interfaces and their addresses in enumeration order and returns the
                    // first non-loopback one, which may be IPv4 or IPv6. The method returns null
                    // when none exists or the interfaces cannot be listed.
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException ex) {
            Log.e("oa", ex.toString());
        }
        return null;
    }

    public String parseDate(String s) throws ParseException {
        // Reads the text in the default time zone and returns epoch milliseconds as decimal text.
        // Input not matching the pattern throws ParseException.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return String.valueOf(format.parse(s).getTime());
    }

    public static String formatDate(long date) {
        // A fresh SimpleDateFormat per call, because that class keeps mutable state and is not
        // safe to share across threads.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(new Date(date));
    }

    public static String buildQueryParams(Context context) {
        String deviceId = getDeviceId(context);
        String androidId = getAndroidId(context);
        String serialNumber = getSerialNumber();

        // nextInt(99) yields 0 to 98. If a source returns null, string concatenation inserts the
        // text "null" into the hash input and into client_ip. The time and random number change
        // per call, so repeated calls generally produce different queries.
        return "appid=YOUR_APP_ID"
                + "&time=" + formatDate(System.currentTimeMillis())
                + "&rand_num=" + new Random().nextInt(99)
                + "&m2=" + HttpUtils.md5(deviceId + androidId + serialNumber)
                + "&api_version=1.2.1"
                + "&os_type=android"
                + "&client_ip=" + getIpAddress();
    }

    public static String buildAuthUrl(Context context) {
        final String appid = "YOUR_APP_ID";
        final String secret = "YOUR_SECRET_KEY";
        final String token = buildQueryParams(context);

        // The secret is used only as hash input: the returned URL carries the query and auth_code,
        // but not secret_key. auth_code is tied to this call's freshly built time and random
        // number.
        String authCode = HttpUtils.md5(token + "&appid=" + appid + "&secret_key=" + secret);
        return token + "&auth_code=" + authCode;
    }

    public static String toHalfWidth(String str) {
        char c[] = str.toCharArray();
        for (int i = 0; i < c.length; ++i) {
            if (c[i] == 12288) {// 全角空格
                c[i] = ' ';
            } else if ((c[i] > 0xFF00) && (c[i] < 0xFF5F)) {
                // Full-width forms U+FF01 to U+FF5E map to ASCII 0x21 to 0x7E by subtracting
                // 0xFEE0. For example, '！' (0xFF01) becomes '!' (0x21) and 'Ａ' (0xFF21) becomes
                // 'A' (0x41).
                c[i] = (char) (c[i] - 0xfee0);
            }
        }

        // Brackets and corner quotes outside that range are still handled by normalizePunctuation.
        return normalizePunctuation(new String(c));
    }

    public static String normalizePunctuation(String str) {
        // 【 and 】 become [ and ], full-width ！ and ： become ASCII, 『 and 』 are removed, then outer
        // whitespace is trimmed. For example, "【新】『好』 " becomes "[新]好".
        return Pattern.compile("[『』]").matcher(str.replaceAll("【", "[")
                .replaceAll("】", "]")
                .replaceAll("！", "!")
                .replaceAll("：", ":")).replaceAll("").trim();
    }

    public static String getProcessName(Context context) {
        // Matches this process's pid against the running app processes; "" when it is not listed.
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return "";
    }
}
