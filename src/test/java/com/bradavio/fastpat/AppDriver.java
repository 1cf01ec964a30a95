/*
 * Keeps static state for one test at a time: the Application seen last and the controllers of the
 * activities built from it. newTest() resets both when Robolectric hands out a new Application, so
 * every entry that builds activities calls it, directly or through startBackend(). Activities are
 * built with Robolectric controllers from the intents the app passes to startActivity. The main
 * looper runs in short rounds with real sleeps between, so background threads talking to the
 * backend replacement can finish, and each round closes the activities that finished. Helpers read
 * visible texts, find list rows and send raw touches.
 */
package com.bradavio.fastpat;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bradavio.fastpat.activity.LoginActivity;
import com.bradavio.fastpat.activity.MainActivity;
import com.bradavio.fastpat.manager.SharePreferenceManager;
import com.bradavio.fastpat.utils.AppPrefs;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import backend.Backend;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app in Robolectric as a user would: starts it from the manifest's launcher with the
 * backend replacement running, follows the activities it starts, and waits for the network.
 */
public final class AppDriver {

    /**
     * The Application the started list belongs to; compared by identity.
     */
    private static Application app;
    /** The activities this test started and did not destroy yet. */
    private static final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    private AppDriver() {
    }

    /** Starts the backend replacement (once per JVM) and points the app's hosts at it. */
    public static void startBackend() {
        // Old controllers are dropped before the backend starts.
        newTest();
        Backend.start();
    }

    /** Forgets the activities of earlier tests (each test has its own Application). */
    private static void newTest() {
        if (app != RuntimeEnvironment.getApplication()) {
            app = RuntimeEnvironment.getApplication();
            started.clear();
        }
    }

    /**
     * Starts the app as Android would (the MAIN/LAUNCHER activity of the manifest) after its first
     * start (the sex choice done), and follows it to the main screen.
     */
    public static MainActivity launch() {
        startBackend();
        // Written before the launcher activity is created, so the first-start choice counts as
        // done.
        SharePreferenceManager.INSTANCE.saveBoolean("is_first_start", true);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launcher class is looked up from the manifest, taking the first match; setClassName
        // gives the intent the component start() loads.
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0);
        main.setClassName(RuntimeEnvironment.getApplication(), launchers.get(0).activityInfo.name);
        start(main);
        // The launcher must start MainActivity as its very next activity, or next() fails.
        MainActivity activity = next(MainActivity.class);
        // One second of looper rounds lets the start-time work settle before the test acts.
        idle(1000);
        return activity;
    }

    /** Builds and shows the activity an intent names (created, started, resumed, visible). */
    public static Activity start(Intent intent) {
        newTest();
        try {
            // The intent must name a component; its class is loaded by name and must be an
            // Activity, and an unknown class becomes an AssertionError.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() takes the activity through create, start, resume and visible.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            // Recorded so runMainLooper() can close it once it finishes.
            started.add(controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The next activity the app started, which must be of the given type, shown. */
    public static <T extends Activity> T next(Class<T> type) {
        Intent intent = nextIntent();
        // A null intent fails here too, with "got null" in the message.
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        return type.cast(start(intent));
    }

    /**
     * The next Intent the app passed to startActivity (from any context), or null. The system's
     * permission requests (MainActivity asks at start) are passed over.
     */
    public static Intent nextIntent() {
        // Runs the looper first, so startActivity calls still posted to it have been made.
        idle(0);
        Intent intent;
        // Reads from the application's shadow, which sees starts from every context; permission
        // requests are drained past, and the first other intent or null is returned.
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (intent != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction()));
        return intent;
    }

    /**
     * Robolectric gives each test its own external storage folder, but the FileProvider keeps the
     * folders of the first test that used it in a static cache: empties it, so it reads this test's.
     */
    public static void clearFileProviderCache() {
        try {
            // A private static field of FileProvider, reached by reflection; if it cannot be found
            // the test fails with an AssertionError.
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper for about ms milliseconds of real time (background work goes on). */
    public static void idle(long ms) {
        // Runs the looper at least twice, even for 0 ms; idle(300) gives about 15 rounds of 20 ms
        // sleep, and the last run picks up what became due meanwhile.
        long end = System.currentTimeMillis() + ms;
        do {
            runMainLooper();
            sleep(20);
        } while (System.currentTimeMillis() < end);
        runMainLooper();
    }

    /** Runs the main looper until the condition holds (at most 10 s). */
    public static void waitUntil(String what, Callable<Boolean> condition) {
        // The 10 s limit is checked only between rounds, after the condition failed.
        long end = System.currentTimeMillis() + 10000;
        try {
            // The condition is tested before each round, so one already true runs nothing.
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting for " + what);
                }
                runMainLooper();
                sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Runs what the main looper has due, then destroys the started activities that finished, as
     * Android does (Robolectric leaves them alive: their timers and bus subscriptions would go on).
     */
    private static void runMainLooper() {
        // Runs every task that is due on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        // The iterator allows removal while looping; close() takes a finished activity through
        // pause, stop and destroy.
        for (Iterator<ActivityController<? extends Activity>> it = started.iterator(); it.hasNext(); ) {
            ActivityController<? extends Activity> controller = it.next();
            if (controller.get().isFinishing()) {
                it.remove();
                controller.close();
            }
        }
    }

    /** The texts of the visible TextViews under root, in layout order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<String>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not VISIBLE is skipped together with everything under it, whatever its
        // children's own visibility.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out; any TextView subclass, such as a button or an edit field, is
        // included.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The row of the list that shows this text, scrolled into view. */
    public static View row(RecyclerView list, String text) {
        // Scrolls to each position in turn, since only rows on screen are laid out, and returns
        // the first row one of whose texts equals text exactly: "Bid" does not match "Bid now".
        for (int p = 0; p < list.getAdapter().getItemCount(); p++) {
            list.scrollToPosition(p);
            // Gives the scroll time to lay out the new rows.
            idle(50);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (texts(list.getChildAt(i)).contains(text)) {
                    return list.getChildAt(i);
                }
            }
        }
        throw new AssertionError(text + " not in the list");
    }

    /** A tap (down, up) on v, for rows that take raw touches. */
    public static void tap(View v) {
        // Both events share the down time t; the up comes 80 ms later.
        long t = SystemClock.uptimeMillis();
        // At (10, 10) in v's own coordinates.
        touch(v, t, t, MotionEvent.ACTION_DOWN, 10, 10);
        touch(v, t, t + 80, MotionEvent.ACTION_UP, 10, 10);
        idle(0);
    }

    /** A finger drag on v from y0 to y1, held still at the end so that it stops without a fling. */
    public static void drag(View v, float y0, float y1) {
        long t = SystemClock.uptimeMillis();
        // The drag runs down the horizontal middle of v.
        float x = v.getWidth() / 2f;
        touch(v, t, t, MotionEvent.ACTION_DOWN, x, y0);
        for (int i = 1; i <= 10; i++) {
            // Ten moves 100 ms apart, each a tenth further: from y0 0 to y1 500, step 3 is at 150
            // at t + 300.
            touch(v, t, t + i * 100, MotionEvent.ACTION_MOVE, x, y0 + (y1 - y0) * i / 10);
        }
        // A last move at y1, 2 s after the final step, leaves the end velocity near zero, so
        // releasing does not fling.
        touch(v, t, t + 3000, MotionEvent.ACTION_MOVE, x, y1);
        touch(v, t, t + 3000, MotionEvent.ACTION_UP, x, y1);
        idle(0);
    }

    /** Sends v one touch event (down at the time down, this one at t). */
    private static void touch(View v, long down, long t, int action, float x, float y) {
        // No meta keys; the event is recycled once dispatched.
        MotionEvent event = MotionEvent.obtain(down, t, action, x, y, 0);
        v.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Logs in with an SMS code through the app's own login screen, as a user does. */
    public static void login(String phone) {
        startBackend();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
        intent.putExtra("type", 2);
        LoginActivity login = (LoginActivity) start(intent);
        ((EditText) login.findViewById(R.id.login_phone)).setText(phone);
        // Asks for the code; the backend replacement keeps it per phone.
        login.findViewById(R.id.login_time).performClick();
        // Polls until the backend has a code for this phone.
        waitUntil("the SMS code", new Callable<Boolean>() {
            public Boolean call() {
                return Backend.smsCode(phone) != null;
            }
        });
        ((EditText) login.findViewById(R.id.login_yzm)).setText(Backend.smsCode(phone));
        login.findViewById(R.id.login_btn).performClick();
        // A token in the preferences marks the login as done.
        waitUntil("the token", new Callable<Boolean>() {
            public Boolean call() {
                return !AppPrefs.getToken().equals("");
            }
        });
        // A little more time for the work that follows the login.
        idle(200);
    }

    private static void sleep(long ms) {
        try {
            // Real sleep, so background threads can progress; an interrupt fails the test.
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
