/*
 * Test-side helpers around one running app. launch starts the backend replacement and the launcher
 * activity. callRouter calls the bridge object registered on that activity's WebView, then idles
 * until the app has reacted. answers rebuilds the app's replies from the log, and answer,
 * dialogWith and tap wait for and act on what the app shows. The numbers given to answer count
 * replies logged since the test began, oldest first.
 */
package com.bradavio.auctionbase;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.bradavio.auctionbase.main.MainActivity;
import com.bradavio.fastpat.AppDriver;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import backend.Backend;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the auction app in Robolectric as its user and its page would: starts it from the
 * manifest's launcher with the backend replacement running, calls the page's JavaScript bridge
 * (bridge.callRouter, on a thread of its own as a WebView's JavaBridge thread does) and reads what
 * the app answers the page (javascript:appCallBack('method','payload')). Looper and activity
 * helpers: the coupon app's AppDriver.
 */
public final class AuctionDriver {

    /**
     * The prefix the app's replies start with in the log. answers() takes everything after it up
     * to the closing ').
     */
    private static final String ANSWER = "javascript:appCallBack('";

    private AuctionDriver() {
    }

    /** Starts the app as Android would: the MAIN/LAUNCHER activity of the manifest. */
    public static MainActivity launch() {
        // The backend starts before the activity, so requests the app makes at startup find it
        // running.
        Backend.start();
        // a fresh install: runtime permissions (target 23 and up) start ungranted, else the
        // manifest's are granted at install
        TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setReadPhoneStatePermission(RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.M);
        AppDriver.clearFileProviderCache();
        // Resolved through the package manager the way a launcher would. The first match is taken,
        // so with no launcher activity get(0) throws, and a launcher of another class fails the
        // MainActivity cast.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0);
        main.setClassName(RuntimeEnvironment.getApplication(), launchers.get(0).activityInfo.name);
        return (MainActivity) AppDriver.start(main);
    }

    public static WebView web(Activity activity) {
        // Null when the current layout has no web_view, so bridge lookups in callRouter would
        // fail.
        return (WebView) activity.findViewById(R.id.web_view);
    }

    /** The page calls bridge.callRouter({"method": method, "data": data}, callBackName). */
    public static void callRouter(Activity activity, String method, String data) {
        final Object bridge = shadowOf(web(activity)).getJavascriptInterface("bridge");
        // data is inserted raw, so it must already be JSON text. Method login with data {"id":1}
        // gives {"method":"login","data":{"id":1}}. method is quoted but not escaped.
        final String para = "{\"method\":\"" + method + "\",\"data\":" + data + "}";
        // A one-element array, because the anonymous Runnable can't assign a local. It carries the
        // failure back to the test thread after join.
        final Throwable[] failure = new Throwable[1];
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    bridge.getClass().getMethod("callRouter", String.class, String.class).invoke(bridge, para, "onApp");
                } catch (InvocationTargetException e) {
                    // Unwraps the reflection wrapper, so the AssertionError carries the app's own
                    // exception.
                    failure[0] = e.getCause();
                } catch (ReflectiveOperationException e) {
                    failure[0] = e;
                }
            }
        }, "JavaBridge");
        thread.start();
        try {
            // join makes the call synchronous: the bridge method has returned before failures are
            // checked and the looper is idled.
            thread.join();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        if (failure[0] != null) {
            throw new AssertionError("callRouter " + method, failure[0]);
        }
        AppDriver.idle(0);
    }

    /**
     * What the app answered the page so far, oldest first, each "method payload" (the app logs
     * every javascript: URL it loads; the WebView keeps only the last).
     */
    public static List<String> answers() {
        // Example: a log message ending javascript:appCallBack('login','{"ok":1}') becomes the
        // entry login {"ok":1}. Messages not ending in ') are skipped, and the split limit of 2
        // keeps any later ',' inside the payload.
        List<String> answers = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            int at = item.msg.indexOf(ANSWER);
            if (at >= 0 && item.msg.endsWith("')")) {
                String[] parts = item.msg.substring(at + ANSWER.length(), item.msg.length() - 2).split("','", 2);
                answers.add(parts[0] + " " + unescape(parts[1]));
            }
        }
        return answers;
    }

    /** Waits for the n-th answer (from 1) and returns it. */
    public static String answer(final int n) {
        // Each poll rebuilds the whole list from the log. n counts from 1, so answer(1) is the
        // oldest reply.
        AppDriver.waitUntil("answer " + n, new Callable<Boolean>() {
            public Boolean call() {
                return answers().size() >= n;
            }
        });
        return answers().get(n - 1);
    }

    /**
     * Drops each backslash and keeps the next character, turning n and r after it into newline and
     * carriage return. So \' becomes ' and \\ becomes one backslash.
     */
    private static String unescape(String js) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < js.length(); i++) {
            char c = js.charAt(i);
            if (c == '\\') {
                c = js.charAt(++i);
                c = c == 'n' ? '\n' : c == 'r' ? '\r' : c;
            }
            out.append(c);
        }
        return out.toString();
    }

    /** The dialog shown last, once one with this text shows. */
    public static Dialog dialogWith(final String text) {
        // Waits until the newest dialog is showing and its view tree holds the text. Older dialogs
        // are never searched.
        AppDriver.waitUntil("a dialog with " + text, new Callable<Boolean>() {
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() && AppDriver.texts(d.getWindow().getDecorView()).contains(text);
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    public static void tap(Dialog dialog, String text) {
        // find returns null when no TextView's text equals the label exactly, and performClick
        // then throws a NullPointerException. Buttons are TextViews, so dialog buttons are found
        // by their label.
        find(dialog.getWindow().getDecorView(), text).performClick();
        AppDriver.idle(0);
    }

    /**
     * Depth-first, parent before children; the first match wins.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
