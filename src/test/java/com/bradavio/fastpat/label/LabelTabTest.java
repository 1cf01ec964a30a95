/*
 * Robolectric tests of the label fragments under MainActivity's main tabs 1 and 2. setUp resets
 * the JVM-wide gold timer and launches a fresh main screen. tab switches the TabHost and waits for
 * the fragment's first page list, and list reaches a page's RecyclerView through the pager
 * adapter, giving null until that page exists. The tests check sub-tab names, paging with a footer
 * row, back-to-top and pull-to-refresh, retry layouts under backend faults, the intents that rows
 * and search start, and the timer's progress; a second MainActivity checks a retry whose reply
 * comes after that screen is destroyed.
 */
package com.bradavio.fastpat.label;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.bradavio.fastpat.AppDriver;
import com.bradavio.fastpat.R;
import com.bradavio.fastpat.activity.CommodityDetailsActivity;
import com.bradavio.fastpat.activity.CouponSearchActivity;
import com.bradavio.fastpat.activity.MainActivity;
import com.bradavio.fastpat.activity.SpecialActivity;
import com.bradavio.fastpat.activity.WebActivity;
import com.bradavio.fastpat.adapter.IndexPagerAdapter2;
import com.bradavio.fastpat.fragment.LabelFragment;
import com.bradavio.fastpat.view.GoldTimerManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The 品牌优选 and 9.9包邮 main tabs: sub-category tabs, a page's list and paging, its clicks. */
@RunWith(RobolectricTestRunner.class)
public class LabelTabTest {

    /**
     * Launched again for each test, so no test sees another test's screen.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        GoldTimerManager.getInstance().reset(); // the timer is one for the JVM; a test ends with it running
        main = AppDriver.launch();
    }

    /** Opens main tab n and waits until its label page's first list shows. */
    private LabelFragment tab(int n) {
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(n);
        // Takes the fragment at index n of the manager's list to be the one for main tab n.
        LabelFragment label = (LabelFragment) main.getSupportFragmentManager().getFragments().get(n);
        AppDriver.waitUntil("the label pages", () -> list(label, 0) != null && list(label, 0).getAdapter() != null);
        return label;
    }

    /**
     * Returns null while the pager has no adapter or the page's fragment has no view.
     */
    private static RecyclerView list(LabelFragment label, int page) {
        ViewPager pager = (ViewPager) label.getView().findViewById(R.id.label_viewpager);
        if (pager.getAdapter() == null) {
            return null;
        }
        View view = ((IndexPagerAdapter2) pager.getAdapter()).getItem(page).getView();
        return view == null ? null : (RecyclerView) view.findViewById(R.id.commodity_list);
    }

    @Test
    public void brandTabShowsSubTabsAndPagesEachList() {
        LabelFragment label = tab(1);
        assertEquals("品牌优选", ((TextView) label.getView().findViewById(R.id.tab_brand)).getText().toString());
        assertEquals(View.GONE, label.getView().findViewById(R.id.special_back).getVisibility());
        TabLayout tabs = (TabLayout) label.getView().findViewById(R.id.tab);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            names.add(tabs.getTabAt(i).getText().toString());
        }
        assertEquals("[精选, 女装, 男装, 美妆, 食品, 数码, 居家]", names.toString());

        // 精选: every 品牌专场 article, 10 a page (14 in all); 女装: the two of them in that category
        RecyclerView all = list(label, 0);
        // The first page of the 14 articles: 10 rows plus the footer.
        assertEquals(11, Gestures.count(all));
        tabs.getTabAt(1).select();
        // The two 女装 articles plus the footer make 3.
        Gestures.waitForCount(list(label, 1), 3);
        String women = AppDriver.texts(list(label, 1)).toString();
        assertTrue(women, women.contains("碎花雪纺连衣裙") && women.contains("法式收腰连衣裙"));

        tabs.getTabAt(0).select();
        // Idling after the tab switch lets the pager settle before the drag.
        AppDriver.idle(0);
        Gestures.toEnd(all);
        // All 14 articles plus the footer make 15; at position 14 the footer now shows the
        // end-of-list text instead of loading.
        Gestures.waitForCount(all, 15);
        assertTrue(AppDriver.texts(Gestures.row(all, 14)).contains("我是有底线的"));
        // lable_top shows once the list is scrolled down; clicking it scrolls to position 0 and
        // hides it again.
        View top = label.getView().findViewById(R.id.lable_top);
        assertEquals(View.VISIBLE, top.getVisibility());
        top.performClick();
        // The 200 ms give the scroll to the top and the hiding time to run.
        AppDriver.idle(200);
        assertEquals(View.GONE, top.getVisibility());
        assertEquals(0, ((LinearLayoutManager) all.getLayoutManager()).findFirstVisibleItemPosition());

        // a pull starts again at page 1
        Gestures.pull((SwipeRefreshLayout) all.getParent());
        Gestures.waitForCount(list(label, 0), 11);

        // 9.9包邮 asks for its own name as the tag: one page of articles at 9.9 or less
        LabelFragment free = tab(2);
        assertEquals(11, Gestures.count(list(free, 0)));
        for (String text : AppDriver.texts(list(free, 0))) {
            if (text.startsWith("券后 ¥")) {
                // "券后 ¥" is four characters, so substring(4) leaves the price: "券后 ¥9.9" gives
                // 9.9.
                assertTrue(text, Double.parseDouble(text.substring(4)) <= 9.9);
            }
        }
    }

    @Test
    public void anErrorReplyOrOneWithoutDataOffersARetry() {
        RecyclerView all = list(tab(1), 0);
        SwipeRefreshLayout pull = (SwipeRefreshLayout) all.getParent();
        // The error and loading layouts are siblings of the SwipeRefreshLayout under its parent.
        View error = ((View) pull.getParent()).findViewById(R.id.layout_error);
        View loading = ((View) pull.getParent()).findViewById(R.id.layout_loading);

        Backend.fault("apiv2.coupons.example/articles", 200, "{\"code\":500}");
        Gestures.pull(pull);
        AppDriver.waitUntil("the retry layout for an error reply", () -> error.getVisibility() == View.VISIBLE);
        // Showing the error also ends the refresh spinner.
        assertFalse(pull.isRefreshing());
        Backend.clearFaults();
        error.performClick();
        // The retry reloads page 1, so the count comes back to 11 once loading is hidden.
        AppDriver.waitUntil("page 1", () -> loading.getVisibility() == View.GONE && Gestures.count(all) == 11);

        // A reply with code 200 but no data must also offer a retry; this time it is the page-2
        // request made by reaching the end.
        Backend.fault("apiv2.coupons.example/articles", 200, "{\"code\":200}");
        Gestures.toEnd(all);
        AppDriver.waitUntil("the retry layout for a reply without data", () -> error.getVisibility() == View.VISIBLE);
        Backend.clearFaults();
        error.performClick();
        // The retried page 2 adds the last 4 articles: 14 rows plus the footer.
        AppDriver.waitUntil("page 2", () -> loading.getVisibility() == View.GONE && Gestures.count(all) == 15);
    }

    @Test
    public void rowsSearchAndDragsStartTheirScreensAndTheTimer() {
        LabelFragment label = tab(1);
        RecyclerView all = list(label, 0);
        Gestures.clearStarted();
        label.getView().findViewById(R.id.label_search).performClick();
        Gestures.started(CouponSearchActivity.class);

        // 品牌专场 in order: 1, 7, 38 (album), ..., 42 (album with a url, row 13)
        AppDriver.tap(Gestures.row(all, 0));
        // Row 0 is article 1, which opens the details screen with its item id.
        assertEquals("580001", Gestures.started(CommodityDetailsActivity.class).getStringExtra("item_id"));
        // Row 2 is album 38, which opens the special screen with its id and name.
        AppDriver.tap(Gestures.row(all, 2));
        Intent special = Gestures.started(SpecialActivity.class);
        assertEquals(38, special.getIntExtra("special_id", 0));
        assertEquals("夏日防晒专场", special.getStringExtra("special_name"));
        Gestures.toEnd(all);
        Gestures.waitForCount(all, 15);
        // Loading page 2 may start no activity, but the queue is emptied anyway so that the next
        // intent read comes from the row-13 tap.
        Gestures.clearStarted();
        // Row 13 is the album that carries a url, so it opens the web screen with that url and a
        // fixed title.
        AppDriver.tap(Gestures.row(all, 13));
        Intent web = Gestures.started(WebActivity.class);
        assertEquals("http://api.coupon.example/h5/free/index.html", web.getStringExtra("url"));
        assertEquals("活动详情", web.getStringExtra("title"));

        // the main screen's gold timer turns while the list shows; stopped (as at a round's end),
        // a drag of the list starts it again
        ProgressBar timer = (ProgressBar) main.findViewById(R.id.donut_progress);
        // The timer may already have ticked since launch, so progress is measured from its current
        // value.
        int before = timer.getProgress();
        Gestures.seconds(2);
        assertEquals(before + 2, timer.getProgress());
        // With the timer stopped, two seconds add nothing; the drag below restarts it and two more
        // seconds make the total before + 4.
        GoldTimerManager.getInstance().setRunning(false);
        Gestures.seconds(2);
        assertEquals(before + 2, timer.getProgress());
        AppDriver.drag(all, 10, all.getHeight() * 0.5f);
        Gestures.seconds(2);
        assertEquals(before + 4, timer.getProgress());
        assertFalse(main.isFinishing());
    }

    @Test
    public void aFailedTabListOffersARetryWhoseLateReplyIsDropped() {
        // the server answers the tab list with an error code: the error layout offers a retry
        Backend.fault("indexMovingSimple", 200, "{\"code\":500}");
        // A second MainActivity is built while the fault is set, so the request made at its setup
        // gets the error code.
        ActivityController<MainActivity> other = Robolectric.buildActivity(MainActivity.class).setup();
        LabelFragment label = (LabelFragment) other.get().getSupportFragmentManager().getFragments().get(1);
        View error = label.getView().findViewById(R.id.error_layout);
        AppDriver.waitUntil("the error layout", () -> error.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, label.getView().findViewById(R.id.loading_layout).getVisibility());

        // the user retries and leaves the screen before the reply comes
        Backend.clearFaults();
        // The request count before the retry, so exactly one more request can be checked for.
        int asked = Backend.count("indexMovingSimple");
        error.performClick();
        // The screen is destroyed right after the retry click; idling 1000 ms lets the retry's
        // reply arrive after that.
        other.pause().stop().destroy();
        AppDriver.idle(1000);
        // The retry was sent exactly once, and its reply reaching a destroyed screen raised
        // nothing that failed the test.
        assertEquals(asked + 1, Backend.count("indexMovingSimple"));
    }
}
