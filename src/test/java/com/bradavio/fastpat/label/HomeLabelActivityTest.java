/*
 * Robolectric tests of HomeLabelActivity, opened with a label name and a tab index as extras. Each
 * test resets JVM-wide state in setUp, opens the activity through open, and reaches a pager page's
 * RecyclerView through page, which gives null until that page exists, so waits can poll it. The
 * tests then check the header text, the selected tab and its rows, the reward lists saved to
 * preferences, the search intent and the gold timer. Other tests fault the backend, make it
 * unreachable or hold back an event before opening, because the first request goes out during
 * setup().
 */
package com.bradavio.fastpat.label;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bradavio.fastpat.AppDriver;
import com.bradavio.fastpat.R;
import com.bradavio.fastpat.activity.CouponSearchActivity;
import com.bradavio.fastpat.activity.HomeLabelActivity;
import com.bradavio.fastpat.adapter.IndexPagerAdapter2;
import com.bradavio.fastpat.http.HttpRequestManager;
import com.bradavio.fastpat.manager.SharePreferenceManager;
import com.bradavio.fastpat.model.IndexMovingSecInfo;
import com.bradavio.fastpat.model.TaskGoldCountInfo;
import com.bradavio.fastpat.utils.JsonUtils;
import com.bradavio.fastpat.view.GoldTimerManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import backend.Backend;
import okhttp3.OkHttpClient;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** HomeLabelActivity: the label screen as an activity, opened at its caller's tab. */
@RunWith(RobolectricTestRunner.class)
public class HomeLabelActivityTest {

    @Before
    public void setUp() {
        AppDriver.startBackend();
        GoldTimerManager.getInstance().reset(); // the timer is one for the JVM; a test ends with it running
        EventBus.getDefault().removeStickyEvent(IndexMovingSecInfo.class); // posted by other tests' screens
    }

    /**
     * "special_name" is the text the header shows and "tag" the tab to select; setup() takes the
     * activity through create, start and resume before it is returned.
     */
    private static ActivityController<HomeLabelActivity> open(String name, int tab) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeLabelActivity.class);
        intent.putExtra("special_name", name);
        intent.putExtra("tag", tab);
        return Robolectric.buildActivity(HomeLabelActivity.class, intent).setup();
    }

    /**
     * Null while the pager has no adapter or page n's fragment has no view yet, so a wait can keep
     * polling until the page is built.
     */
    private static RecyclerView page(HomeLabelActivity activity, int n) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.label_viewpager);
        return pager.getAdapter() == null || ((IndexPagerAdapter2) pager.getAdapter()).getItem(n).getView() == null ? null
                : (RecyclerView) ((IndexPagerAdapter2) pager.getAdapter()).getItem(n).getView().findViewById(R.id.commodity_list);
    }

    @Test
    public void opensAtTheCallersTabWithItsTagAndDrivesTheTimer() {
        ActivityController<HomeLabelActivity> controller = open("排行榜", 2);
        HomeLabelActivity activity = controller.get();
        // Tab 2's page is built after the activity opens, so its list and adapter are waited for
        // before anything is read.
        AppDriver.waitUntil("page 2", () -> page(activity, 2) != null && page(activity, 2).getAdapter() != null);
        assertEquals("排行榜", ((TextView) activity.findViewById(R.id.tab_brand)).getText().toString());
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tab);
        assertEquals(2, tabs.getSelectedTabPosition());
        assertEquals("男装", tabs.getTabAt(2).getText().toString());
        // 排行榜 asks for tag "hot", the tab for its category: the three hot 男装 articles
        RecyclerView list = page(activity, 2);
        // The three articles checked below plus the load-more footer make 4.
        assertEquals(4, Gestures.count(list));
        String texts = AppDriver.texts(list).toString();
        assertTrue(texts, texts.contains("商务免烫衬衫") && texts.contains("冰丝九分裤") && texts.contains("帆布休闲鞋"));

        // the reward table: all of it under task_gold, the sign-in days under sign_gold
        AppDriver.waitUntil("sign_gold", () -> !SharePreferenceManager.INSTANCE.getString("sign_gold").isEmpty());
        assertTrue(SharePreferenceManager.INSTANCE.getString("task_gold").contains("\"bind_phone\""));
        List<TaskGoldCountInfo.Money> sign = JsonUtils.fromJsonList(SharePreferenceManager.INSTANCE.getString("sign_gold"), TaskGoldCountInfo.Money.class);
        // Seven sign-in days; the last, at index 6, pays 100.
        assertEquals(7, sign.size());
        assertEquals(100, sign.get(6).getMoney());

        // Empties the intent queue so that the next intent read is the one the search click
        // starts.
        Gestures.clearStarted();
        activity.findViewById(R.id.label_search).performClick();
        Gestures.started(CouponSearchActivity.class);

        // a drag of the list runs the gold timer, leaving the screen stops it
        ProgressBar timer = (ProgressBar) activity.findViewById(R.id.donut_progress);
        // A drag from y 10 down to half the list's height starts the timer.
        AppDriver.drag(list, 10, list.getHeight() * 0.5f);
        Gestures.seconds(2);
        // Two seconds give a progress of 2, one unit a second; after pause the same two seconds
        // leave it at 2.
        assertEquals(2, timer.getProgress());
        controller.pause();
        Gestures.seconds(2);
        assertEquals(2, timer.getProgress());

        activity.findViewById(R.id.special_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aFailedLoadShowsTheRetryLayout() throws Exception {
        // the backend out of reach: the proxy setting names a closed port, no kept connection
        String port = System.getProperty("https.proxyPort");
        // Binding port 0 gets a free port, and closing it leaves a port with nothing listening, so
        // requests sent through it fail.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
        // Connections already pooled in the shared OkHttpClient would skip the new proxy port, so
        // the pool is emptied first.
        Field client = HttpRequestManager.class.getDeclaredField("mOkHttpClient");
        client.setAccessible(true);
        ((OkHttpClient) client.get(HttpRequestManager.INSTANCE)).connectionPool().evictAll();
        HomeLabelActivity activity;
        View error;
        try {
            activity = open("9.9包邮", 0).get();
            error = activity.findViewById(R.id.error_layout);
            AppDriver.waitUntil("the error layout", () -> error.getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, activity.findViewById(R.id.loading_layout).getVisibility());
        } finally {
            // Restored before the retry click, so the retry reaches the backend.
            System.setProperty("https.proxyPort", port);
        }
        error.performClick();
        // The click shows the loading layout at once, before any reply.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loading_layout).getVisibility());
        // 11 is a first page of 10 rows plus the footer, which shows that the retry loaded it.
        AppDriver.waitUntil("page 0", () -> page(activity, 0) != null && Gestures.count(page(activity, 0)) == 11);
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.loading_layout).getVisibility());
    }

    @Test
    public void aServerErrorShowsTheRetryLayout() {
        // An HTTP 502 with an HTML body, which cannot be read as the expected JSON.
        Backend.fault("/indexMovingSimple", 502, "<html>Bad Gateway</html>");
        HomeLabelActivity activity = open("9.9包邮", 0).get();
        View error = activity.findViewById(R.id.error_layout);
        AppDriver.waitUntil("the error layout", () -> error.getVisibility() == View.VISIBLE);
    }

    @Test
    public void pagesLoadWhenTheLabelsArriveWhileTheyAreBuilt() throws Exception {
        // The labels come back on OkHttp's thread, which hands them on as a sticky event and also
        // has the main thread build the pages; hold the sticky post back (EventBus's lock on its
        // sticky events) so that the main thread runs first, as it may on a device.
        Field stickyEvents = EventBus.class.getDeclaredField("stickyEvents");
        stickyEvents.setAccessible(true);
        HomeLabelActivity activity;
        // While this thread holds the monitor, the background post of the sticky event blocks; the
        // activity opens and idles for 1.5 seconds meanwhile, and the post goes through only after
        // the block ends.
        synchronized (stickyEvents.get(EventBus.getDefault())) {
            activity = open("品牌优选", 0).get();
            AppDriver.idle(1500);
        }
        AppDriver.waitUntil("page 0", () -> page(activity, 0) != null && Gestures.count(page(activity, 0)) == 11);
        // After the late event the screen must still be open, with page 0 filled.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aRefusedLoadShowsTheRetryLayout() {
        // A 200 reply whose JSON code is 500 with empty data must also show the error layout.
        Backend.fault("indexMovingSimple", 200, "{\"code\":500,\"data\":[]}");
        HomeLabelActivity activity = open("9.9包邮", 0).get();
        View error = activity.findViewById(R.id.error_layout);
        AppDriver.waitUntil("the error layout", () -> error.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.loading_layout).getVisibility());
        // Faults are cleared before the retry, so the second request gets the normal reply.
        Backend.clearFaults();
        error.performClick();
        AppDriver.waitUntil("page 0", () -> page(activity, 0) != null && Gestures.count(page(activity, 0)) == 11);
        assertEquals(View.GONE, error.getVisibility());
    }
}
