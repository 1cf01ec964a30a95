/*
 * Robolectric tests of the gold rewards. Each test logs in or starts the backend through
 * AppDriver, launches screens, and advances the main looper so the gold timer runs, then reads the
 * reward dialogs through ShadowDialog. browseARound does the scrolling that keeps the timer going.
 * goldDialogText and dialogWith find a reward or update dialog by a view id it holds, and
 * installAfterDownload turns a download-complete broadcast into the install Intent the app starts.
 * GoldTimerManager is a singleton whose earned count and running flag the tests read and set
 * directly.
 */
package com.bradavio.fastpat.gold;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bradavio.fastpat.AppDriver;
import com.bradavio.fastpat.R;
import com.bradavio.fastpat.api.JinbiApi;
import com.bradavio.fastpat.activity.FuncSpecialActivity;
import com.bradavio.fastpat.activity.MainActivity;
import com.bradavio.fastpat.activity.TodayActivity;
import com.bradavio.fastpat.manager.MyMessageReceiver;
import com.bradavio.fastpat.view.GoldTimerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Browse gold (the gold timer), the push reward and the app update. */
@RunWith(RobolectricTestRunner.class)
public class GoldTest {

    @Test
    public void browsingAFullRoundCommitsBrowseGoldAndCountsIt() {
        AppDriver.login("13912000001");
        MainActivity main = AppDriver.launch();
        final GoldTimerManager timer = GoldTimerManager.getInstance();
        // A fresh login starts with no browse reward counted, so the later wait for a count of 1
        // proves that this one round earned it.
        assertEquals(0, timer.getEarnedCount());
        browseARound(main);
        AppDriver.waitUntil("the browse count", new Callable<Boolean>() {
            public Boolean call() {
                return timer.getEarnedCount() == 1;
            }
        });
        // Both texts come from the first shown dialog that holds each id: the round pays 10 gold
        // under the browse-reward label.
        assertEquals("10", goldDialogText(R.id.get_gold_count_txt));
        assertEquals("浏览收益", goldDialogText(R.id.get_gold_type));
        // the task tab shows no timer over its buttons
        ((ViewPager) main.findViewById(R.id.main_container)).setCurrentItem(3);
        AppDriver.idle(100);
        assertEquals(View.GONE, main.findViewById(R.id.gold_timer).getVisibility());
    }

    @Test
    public void aHundredBrowseRewardsTodayStayTheLimitAfterAStart() {
        AppDriver.login("13912000003");
        // Only onResponse counts, so the wait below ends only when all 100 requests got an answer;
        // a failed request is never counted.
        final AtomicInteger paid = new AtomicInteger();
        for (int i = 0; i < 100; i++) {
            // Each call records one browse reward of 10 gold for today before the app starts, so
            // the start reads a count of 100.
            JinbiApi.coinAdd("{\"cat_id\":1,\"money\":10}", new Callback() {
                public void onFailure(Call call, IOException e) {
                }

                public void onResponse(Call call, Response response) {
                    response.close();
                    paid.incrementAndGet();
                }
            });
        }
        AppDriver.waitUntil("a hundred browse rewards", new Callable<Boolean>() {
            public Boolean call() {
                return paid.get() == 100;
            }
        });
        MainActivity main = AppDriver.launch();
        final GoldTimerManager timer = GoldTimerManager.getInstance();
        AppDriver.waitUntil("today's browse count", new Callable<Boolean>() {
            public Boolean call() {
                return timer.getEarnedCount() == 100;
            }
        });
        // With the count already at 100, a full round pays nothing: no dialog holding the gold
        // count text shows in the 500 ms that follow.
        browseARound(main);
        AppDriver.idle(500);
        assertNull(dialogWith(R.id.get_gold_count_txt));
    }

    /** Scrolling the feed keeps the timer going; a round is 30 s of browsing. */
    private static void browseARound(MainActivity main) {
        RecyclerView feed = (RecyclerView) main.findViewById(R.id.home_commodity_list);
        // Each pass scrolls 5 px and advances the main looper by 3 s, so the loop covers
        // ROUND_SECONDS in steps of 3; for 30 that is ten scrolls.
        for (int second = 0; second < GoldTimerManager.ROUND_SECONDS; second += 3) {
            feed.scrollBy(0, 5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        }
    }

    @Test
    public void backOnAScreenTheTimerTurnsThere() {
        AppDriver.startBackend();
        // The first screen is only stopped while a second screen is created and destroyed over it,
        // so resuming the first checks that the timer draws on the screen now in front.
        ActivityController<FuncSpecialActivity> first = Robolectric.buildActivity(FuncSpecialActivity.class,
                new Intent().putExtra("special_name", "hot")).setup();
        first.pause().stop();
        ActivityController<TodayActivity> second = Robolectric.buildActivity(TodayActivity.class,
                new Intent().putExtra("special_name", "今日必买")).setup();
        second.pause().stop().destroy();
        first.restart().start().resume();
        // Once the timer runs, 2 s of looper time bring the donut's progress on the first screen
        // to 2, one step per second.
        GoldTimerManager.getInstance().setRunning(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(2, ((ProgressBar) first.get().findViewById(R.id.donut_progress)).getProgress());
    }

    @Test
    public void aPushNotificationGivesFiftyGoldAtTheNextStart() {
        AppDriver.login("13912000002");
        // The broadcast is addressed to MyMessageReceiver by class, and the reward is checked only
        // after the launch that follows it.
        Intent push = new Intent("com.alibaba.sdk.android.push.RECEIVE")
                .setClass(RuntimeEnvironment.getApplication(), MyMessageReceiver.class)
                .putExtra("title", "优惠").putExtra("summary", "新券到了")
                .putExtra("extraMap", "{\"type\":\"detail\",\"item_id\":\"1\"}");
        RuntimeEnvironment.getApplication().sendBroadcast(push);
        AppDriver.launch();
        AppDriver.waitUntil("the push gold dialog", new Callable<Boolean>() {
            public Boolean call() {
                return "推送收益".equals(goldDialogText(R.id.get_gold_type));
            }
        });
        // The push reward is 50 gold, read from the dialog whose type text the wait found.
        assertEquals("50", goldDialogText(R.id.get_gold_count_txt));
    }

    @Test
    public void theUpdateCheckDownloadsTheNewApkAndInstallsIt() {
        final MainActivity main = AppDriver.launch();
        // The update dialog is the shown dialog that holds the update_version_ok button.
        AppDriver.waitUntil("the update dialog", new Callable<Boolean>() {
            public Boolean call() {
                return dialogWith(R.id.update_version_ok) != null;
            }
        });
        dialogWith(R.id.update_version_ok).findViewById(R.id.update_version_ok).performClick();

        DownloadManager downloads = (DownloadManager) main.getSystemService(android.content.Context.DOWNLOAD_SERVICE);
        // Exactly one download request is expected, and its URI must end in .apk.
        assertEquals(1, shadowOf(downloads).getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(downloads).getRequest(0));
        assertTrue(request.getUri().toString(), request.getUri().toString().endsWith(".apk"));
        // Marking the request successful and allowing package installs makes the complete
        // broadcast lead to an install Intent.
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        shadowOf(main.getPackageManager()).setCanRequestPackageInstalls(true);
        Intent install = installAfterDownload(main);
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://cn.sqyhq.quan.fileprovider/external/Download/.apk", install.getData().toString());

        // Android 7.0 takes the same content URI, 6.0 the file itself
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is a static field that later tests in the run also read, so the finally block
        // restores the saved value even when an assertion fails.
        try {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N);
            // At N the data must equal the content URI taken at the default SDK; at M it must be a
            // file URI into the Download folder.
            assertEquals(install.getData(), installAfterDownload(main).getData());
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.M);
            assertTrue(installAfterDownload(main).getData().toString().matches("file:///.*/Download/\\.apk"));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    /** The download manager reports the download complete: the install screen the app opens. */
    private static Intent installAfterDownload(MainActivity main) {
        main.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        AppDriver.idle(100);
        Intent install = AppDriver.nextIntent();
        // Started Intents that are not ACTION_VIEW are skipped; the loop returns null when the
        // queue runs out before one is found.
        while (install != null && !Intent.ACTION_VIEW.equals(install.getAction())) {
            install = AppDriver.nextIntent();
        }
        return install;
    }

    private static String goldDialogText(int id) {
        // Returns the text of the first shown dialog holding a view with this id, or null if none
        // does; the cast assumes that view is a TextView.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView text = (TextView) dialog.findViewById(id);
            if (text != null) {
                return text.getText().toString();
            }
        }
        return null;
    }

    private static Dialog dialogWith(int id) {
        // Returns the first shown dialog holding a view with this id, or null, so callers can both
        // wait for a dialog and reach its button.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.findViewById(id) != null) {
                return dialog;
            }
        }
        return null;
    }
}
