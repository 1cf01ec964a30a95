/*
 * Drives the three topic-list screens under Robolectric against the backend started before each
 * test. Each test starts a screen with its extras and waits for a row count on special_list. It
 * then checks the title, the layout, paging to the footer, and which screen a tap on a row or on
 * the search icon starts. Row counts include the load-more footer, so 11 rows are ten articles
 * plus the footer, and 13 are all twelve plus the footer. The failure tests set a canned answer
 * for a URL part with Backend.fault, let the screen react, then call Backend.clearFaults before
 * the retry that must succeed.
 */
package com.bradavio.fastpat.label;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bradavio.fastpat.AppDriver;
import com.bradavio.fastpat.R;
import com.bradavio.fastpat.activity.CommodityDetailsActivity;
import com.bradavio.fastpat.activity.CouponSearchActivity;
import com.bradavio.fastpat.activity.FuncSpecialActivity;
import com.bradavio.fastpat.activity.SpecialActivity;
import com.bradavio.fastpat.activity.TodayActivity;
import com.bradavio.fastpat.view.GoldTimerManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The topic lists: FuncSpecialActivity (a tag), TodayActivity (今日必买), SpecialActivity (an album). */
@RunWith(RobolectricTestRunner.class)
public class TopicListsTest {

    @Before
    public void setUp() {
        // Runs before every test, so each screen starts against a running backend.
        AppDriver.startBackend();
        GoldTimerManager.getInstance().reset(); // the timer is one for the JVM; a test ends with it running
    }

    private static Intent screen(Class<? extends Activity> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    /** Starts the screen and waits until its list holds rows (footer included). */
    private static Activity open(Intent intent, int rows) {
        Activity activity = AppDriver.start(intent);
        // Blocks until the adapter reaches this count, so later lookups by position find laid-out
        // rows.
        Gestures.waitForCount(list(activity), rows);
        return activity;
    }

    private static RecyclerView list(Activity activity) {
        return (RecyclerView) activity.findViewById(R.id.special_list);
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tab_brand)).getText().toString();
    }

    /** Taps row p (a click), the next activity started is of this type. */
    private static Intent click(Activity activity, int p, Class<?> type) {
        // Clearing first means started(type) can only see the activity this tap launched, not one
        // left over from an earlier tap.
        Gestures.clearStarted();
        Gestures.row(list(activity), p).performClick();
        return Gestures.started(type);
    }

    /** The screen runs the gold timer from its start. */
    private static void timerRuns(Activity activity) {
        ProgressBar timer = (ProgressBar) activity.findViewById(R.id.donut_progress);
        // The progress rises by one per second, so two simulated seconds must add exactly 2.
        int before = timer.getProgress();
        Gestures.seconds(2);
        assertEquals(before + 2, timer.getProgress());
    }

    @Test
    public void funcSpecialPagesATagInTwoColumns() {
        // hot, in order: 1, 7, 13, 38 (album), 19, ... (12 in all)
        Activity activity = open(screen(FuncSpecialActivity.class).putExtra("special_name", "hot"), 11);
        timerRuns(activity);
        assertEquals("实时最热", title(activity));
        // Two spans means the tag's articles show as a grid, unlike TodayActivity's list.
        assertEquals(2, ((GridLayoutManager) list(activity).getLayoutManager()).getSpanCount());
        Gestures.toEnd(list(activity));
        // The first page gave ten articles and the footer. Reaching the end asks for the second
        // page, which adds the last two articles: 12 plus the footer make 13.
        Gestures.waitForCount(list(activity), 13);
        // Row 12 is the last one, the footer, whose text marks that nothing is left to load.
        assertTrue(AppDriver.texts(Gestures.row(list(activity), 12)).contains("我是有底线的"));

        assertEquals("580001", click(activity, 0, CommodityDetailsActivity.class).getStringExtra("item_id"));
        // Row 3 is the album in the listed order, so its tap opens SpecialActivity with that
        // album's id instead of commodity details.
        assertEquals(38, click(activity, 3, SpecialActivity.class).getIntExtra("special_id", 0));
        activity.findViewById(R.id.search_white).performClick();
        // The search icon must start the coupon search screen.
        Gestures.started(CouponSearchActivity.class);
    }

    @Test
    public void todayListsTheDaysPicksToTheirEnd() {
        // 今日必买, in order: 1, 13, 19, 39 (album), 33, 10, 6, 24: one page
        Activity activity = open(screen(TodayActivity.class).putExtra("special_name", "今日必买"), 9);
        timerRuns(activity);
        assertEquals("今日必买", title(activity));
        // Any layout manager other than a grid passes, so this screen shows one column.
        assertFalse(list(activity).getLayoutManager() instanceof GridLayoutManager);
        Gestures.toEnd(list(activity));
        // After the end is reached, a full second passes with no new rows. Eight articles and the
        // footer are one page, and no second page may be added.
        AppDriver.idle(1000);
        assertEquals(9, Gestures.count(list(activity)));
        assertTrue(AppDriver.texts(Gestures.row(list(activity), 8)).contains("我是有底线的"));

        assertEquals("580013", click(activity, 1, CommodityDetailsActivity.class).getStringExtra("item_id"));
        // Position 3 is again the album, here with its own id.
        assertEquals(39, click(activity, 3, SpecialActivity.class).getIntExtra("special_id", 0));
        activity.findViewById(R.id.search_white).performClick();
        Gestures.started(CouponSearchActivity.class);
    }

    @Test
    public void specialLooksUpItsAlbumsTagThenPagesItsArticles() {
        // album 47 carries tag hot: the same 12 articles as above
        Activity activity = open(screen(SpecialActivity.class).putExtra("special_id", 47).putExtra("special_name", "全网热卖榜"), 11);
        timerRuns(activity);
        assertEquals("全网热卖榜", title(activity));
        // After the album's tag is looked up, paging runs as on the hot tag: ten plus footer, then
        // twelve plus footer.
        Gestures.toEnd(list(activity));
        Gestures.waitForCount(list(activity), 13);

        assertEquals("580007", click(activity, 1, CommodityDetailsActivity.class).getStringExtra("item_id"));
        assertEquals(38, click(activity, 3, SpecialActivity.class).getIntExtra("special_id", 0));
        activity.findViewById(R.id.search_white).performClick();
        Gestures.started(CouponSearchActivity.class);
    }

    @Test
    public void funcSpecialShowsAPulledPageAfterAnEmptyFirstOne() {
        // The first page is answered as empty and final, so the screen has nothing to show and
        // must show its empty layout.
        Backend.fault("articles?tag=hot", 200, "{\"code\":200,\"data\":{\"toEnd\":true,\"data\":[]}}");
        Activity activity = AppDriver.start(screen(FuncSpecialActivity.class).putExtra("special_name", "hot"));
        View empty = activity.findViewById(R.id.layout_empty);
        AppDriver.waitUntil("the empty page", () -> empty.getVisibility() == View.VISIBLE);
        // From here the backend answers normally, so only the pull can fill the list.
        Backend.clearFaults();
        Gestures.pull((SwipeRefreshLayout) activity.findViewById(R.id.special_pull));
        Gestures.waitForCount(list(activity), 11);
        // Once rows arrive, the empty layout must be hidden again, not left over the list.
        assertEquals(View.GONE, empty.getVisibility());
    }

    @Test
    public void funcSpecialPagesOnAfterANextPageFailed() {
        Activity activity = open(screen(FuncSpecialActivity.class).putExtra("special_name", "hot"), 11);
        // an answer that is no JSON, then no answer at all: each time the bottom may ask again
        nextPageFails(activity, "page=2", 200, "<html>busy</html>");
        // Status 0 with an empty body stands for a dropped connection, after the previous answer
        // that was not JSON.
        nextPageFails(activity, "page=2", 0, "");
        Gestures.toEnd(list(activity));
        // After both failed tries, a third reach of the end still asks for page 2 and gets the
        // last two articles.
        Gestures.waitForCount(list(activity), 13);
    }

    @Test
    public void todayLoadsOnAPullAfterItsFirstLoadFailed() {
        // a dropped connection, then an answer that is no JSON: the loading view gives way to a pull
        Backend.fault("articles?tag=", 0, "");
        Activity activity = AppDriver.start(screen(TodayActivity.class).putExtra("special_name", "今日必买"));
        View loading = activity.findViewById(R.id.layout_loading);
        AppDriver.waitUntil("the loading view to go", () -> loading.getVisibility() == View.GONE);
        Backend.fault("articles?tag=", 200, "<html>busy</html>");
        SwipeRefreshLayout pull = (SwipeRefreshLayout) activity.findViewById(R.id.special_pull);
        Gestures.pull(pull);
        // The spinner must stop after an answer that is not JSON; otherwise the next pull would
        // not start a new load.
        AppDriver.waitUntil("the spinner to stop", () -> !pull.isRefreshing());
        Backend.clearFaults();
        Gestures.pull(pull);
        // The third load succeeds: eight articles plus the footer.
        Gestures.waitForCount(list(activity), 9);
    }

    @Test
    public void specialAsksForItsTagAgainOnAPullAfterItFailed() {
        // The lookup of album 47 drops its connection, so no articles can be asked for until a
        // pull repeats the lookup.
        Backend.fault("articles/47", 0, "");
        Activity activity = AppDriver.start(screen(SpecialActivity.class).putExtra("special_id", 47).putExtra("special_name", "全网热卖榜"));
        View loading = activity.findViewById(R.id.layout_loading);
        AppDriver.waitUntil("the loading view to go", () -> loading.getVisibility() == View.GONE);
        Backend.clearFaults();
        Gestures.pull((SwipeRefreshLayout) activity.findViewById(R.id.special_pull));
        Gestures.waitForCount(list(activity), 11);
    }

    /** The next page (urlPart) is answered with this fault when the list is dragged to its end. */
    private static void nextPageFails(Activity activity, String urlPart, int status, String body) {
        // Taking the request count before setting the canned answer lets the wait below see
        // exactly the request this drag causes.
        int asked = Backend.count(urlPart);
        Backend.fault(urlPart, status, body);
        Gestures.toEnd(list(activity));
        AppDriver.waitUntil("the next page asked", () -> Backend.count(urlPart) > asked);
        // Leaves time for the failed answer to be handled before the real answers come back.
        AppDriver.idle(300);
        Backend.clearFaults();
        // The failed page must add no rows and remove none: still ten articles plus the footer.
        assertEquals(11, Gestures.count(list(activity)));
    }
}
