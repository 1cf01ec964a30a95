/*
 * Robolectric tests of the home tab, run on a w480dp-h1200dp screen. Each test launches
 * MainActivity through AppDriver and finds the home fragment and its pages. It then drives the
 * feeds with clicks, drags and Backend faults, and checks what the app shows and which activities
 * it starts. Started activities are read as a queue: drain empties it, started pops the next
 * Intent into the shared field last, and the assertions then read that Intent's extras. page,
 * newest, row and findInFeed wait for views or scroll to them before handing them out. loadMore,
 * pullDown and failedLoadIsRetried wrap the paging, refresh and retry gestures.
 */
package com.bradavio.fastpat.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.bradavio.fastpat.AppDriver;
import com.bradavio.fastpat.R;
import com.bradavio.fastpat.activity.CampaignWebActivity;
import com.bradavio.fastpat.activity.HomeSecActivity;
import com.bradavio.fastpat.activity.MainActivity;
import com.bradavio.fastpat.fragment.CommodityListFragment2;
import com.bradavio.fastpat.fragment.HomeFragment;
import com.bradavio.fastpat.fragment.HomeNewestFragment;
import com.bradavio.fastpat.http.HttpRequestManager;
import com.bradavio.fastpat.model.SexEvent;
import com.bradavio.fastpat.utils.AppPrefs;
import com.bradavio.fastpat.view.CampaignDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;

import backend.Backend;

import okhttp3.OkHttpClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The home tab: category tabs, sex switch, the featured page, a category feed, the sub-tag screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1200dp")
public class HomeTest {

    @Test
    public void categoriesBecomeTabsAfterARetry() {
        AppDriver.startBackend();
        // The proxy port is saved so the finally block can restore it once the retry layout shows.
        String port = System.getProperty("https.proxyPort");
        // the network is down: no server at the proxy's address, no kept connection
        System.setProperty("https.proxyPort", "1");
        ((OkHttpClient) ReflectionHelpers.getField(HttpRequestManager.INSTANCE, "mOkHttpClient")).connectionPool().evictAll();
        // main and error are declared outside the try so the rest of the test can still use them
        // after the port is restored.
        MainActivity main;
        final View error;
        try {
            main = AppDriver.launch();
            error = home(main).getView().findViewById(R.id.error_layout);
            AppDriver.waitUntil("the retry layout", visible(error));
        } finally {
            System.setProperty("https.proxyPort", port);
        }
        // an error reply, then a reply without data: the retry layout again
        Backend.fault("api.shop.example/indexMoving", 200, "{\"code\":500}");
        // Backend.fault answers requests to this address with status 200 and the given body until
        // clearFaults runs; each tap on the retry layout reloads the categories.
        error.performClick();
        AppDriver.waitUntil("the retry layout for an error reply", visible(error));
        Backend.fault("api.shop.example/indexMoving", 200, "{\"code\":200}");
        error.performClick();
        AppDriver.waitUntil("the retry layout for a reply without data", visible(error));
        // With the faults cleared, the next tap loads the seven category tabs and hides the retry
        // layout.
        Backend.clearFaults();
        error.performClick();
        TabLayout tabs = home(main).getView().findViewById(R.id.tab);
        AppDriver.waitUntil("the tabs", tabsAre(tabs, "[精选, 女装, 男装, 美妆, 食品, 数码, 居家]"));
        assertEquals(View.GONE, error.getVisibility());

        // Intents queued by the launch and the retries are discarded, so started() reads the one
        // the search button starts.
        drain();
        home(main).getView().findViewById(R.id.home_search).performClick();
        assertEquals("CouponSearchActivity", started());
    }

    @Test
    public void sexSwitchReloadsTheTabs() {
        MainActivity main = AppDriver.launch();
        final TabLayout tabs = home(main).getView().findViewById(R.id.tab);
        // The listener is registered before the first click so both switches are counted.
        final SexListener listener = new SexListener();
        EventBus.getDefault().register(listener);
        View sex = home(main).getView().findViewById(R.id.home_sex);

        // The first click stores sex "0" and the tabs lose 男装 and 数码; the second stores "1" and
        // they lose 女装 and 美妆.
        sex.performClick();
        AppDriver.waitUntil("the tabs for sex 0", tabsAre(tabs, "[精选, 女装, 美妆, 食品, 居家]"));
        assertEquals("0", AppPrefs.getSex());
        assertEquals(1, listener.events);

        sex.performClick();
        AppDriver.waitUntil("the tabs for sex 1", tabsAre(tabs, "[精选, 男装, 食品, 数码, 居家]"));
        assertEquals("1", AppPrefs.getSex());
        assertEquals(2, listener.events);
        // After the reload the selection is back on the first tab.
        assertEquals(0, tabs.getSelectedTabPosition());
        EventBus.getDefault().unregister(listener);
    }

    @Test
    public void adCoinSettingsComeWithALoginAndTheSignInIconOpensTheTaskTab() {
        AppDriver.launch();
        // Without a login the ad coin settings keep coin "0" and rate "0.00".
        assertEquals("0", AppPrefs.getCoin());
        assertEquals("0.00", AppPrefs.getRate());

        AppDriver.login("13950000001");
        MainActivity main = AppDriver.launch();
        // After a login the next launch stores coin "20", rate "0.30" and time "30".
        AppDriver.waitUntil("the ad coin", new Callable<Boolean>() {
            public Boolean call() {
                return AppPrefs.getCoin().equals("20");
            }
        });
        assertEquals("0.30", AppPrefs.getRate());
        assertEquals("30", AppPrefs.getTime());

        GridView icons = (GridView) findInFeed(newest(main), R.id.home_newest_grid);
        // Grid item 5 of the featured icons switches the main pager to item 3 and does not start
        // an activity.
        icons.performItemClick(null, 5, 5);
        AppDriver.idle(300);
        assertEquals(3, ((ViewPager) main.findViewById(R.id.main_container)).getCurrentItem());
    }

    @Test
    public void featuredPageShowsItsStripsAndOpensWhatTheyName() {
        MainActivity main = AppDriver.launch();
        HomeNewestFragment page = newest(main);
        List<String> texts = AppDriver.texts(page.getView());
        // The strip texts are read from the whole page, including its feed header rows.
        assertTrue(texts.toString(), texts.contains("查看Top100"));
        assertTrue(texts.toString(), texts.contains("今日必买"));
        assertTrue(texts.toString(), texts.contains("8件"));
        assertTrue(texts.toString(), texts.contains("全部14件"));

        // Draining first makes each started() below read the Intent of the click just before it.
        drain();
        // The banner's first child holds the slides; slides 0 and 1 open different screens, each
        // with a special_name extra.
        ViewGroup slides = (ViewGroup) ((ViewGroup) findInFeed(page, R.id.home_banner)).getChildAt(0);
        slides.getChildAt(0).performClick();
        assertEquals("FuncSpecialActivity 夏日防晒", started() + " " + last.getStringExtra("special_name"));
        slides.getChildAt(1).performClick();
        assertEquals("HomeLabelActivity 排行榜", started() + " " + last.getStringExtra("special_name"));

        GridView icons = (GridView) findInFeed(page, R.id.home_newest_grid);
        // Grid positions 1, 2, 4 and 6 each start a different screen; 4 starts SplashActivity with
        // a login extra, and 6 starts WebActivity with a guide URL.
        icons.performItemClick(null, 1, 1);
        assertEquals("FuncSpecialActivity 聚划算", started() + " " + last.getStringExtra("special_name"));
        icons.performItemClick(null, 2, 2);
        assertEquals("HomeLabelActivity 品牌优选", started() + " " + last.getStringExtra("special_name"));
        icons.performItemClick(null, 4, 4);
        assertEquals("SplashActivity login", started() + " " + last.getStringExtra("login"));
        icons.performItemClick(null, 6, 6);
        assertEquals("WebActivity http://api.example/h5_sqsc/guide/index.html", started() + " " + last.getStringExtra("url"));

        ((RecyclerView) findInFeed(page, R.id.special_list)).getChildAt(0).performClick();
        assertEquals("CommodityDetailsActivity 580013", started() + " " + last.getStringExtra("item_id"));
        ((RecyclerView) findInFeed(page, R.id.today_list)).getChildAt(3).performClick();
        assertEquals("SpecialActivity 39", started() + " " + last.getIntExtra("special_id", 0));
        // today_liner and brank_liner are header views, so they are found through findInFeed;
        // news_zq starts ShoppingCartActivity with no extra checked.
        findInFeed(page, R.id.today_liner).performClick();
        assertEquals("TodayActivity 今日必买", started() + " " + last.getStringExtra("special_name"));
        findInFeed(page, R.id.brank_liner).performClick();
        assertEquals("HomeLabelActivity 品牌优选", started() + " " + last.getStringExtra("special_name"));
        findInFeed(page, R.id.news_zq).performClick();
        assertEquals("ShoppingCartActivity", started());
    }

    @Test
    public void featuredFeedPagesToItsEndAndRefreshes() {
        MainActivity main = AppDriver.launch();
        HomeNewestFragment page = newest(main);
        final RecyclerView feed = page.getView().findViewById(R.id.home_commodity_list);
        // The feed starts at 16 rows, counted as 5 + 10 + 1.
        assertEquals(5 + 10 + 1, feed.getAdapter().getItemCount());

        drain();
        // Row 5 opens an item with tag "all", while row 8 opens a special.
        AppDriver.tap(row(feed, 5));
        assertEquals("CommodityDetailsActivity 580001 all", started() + " " + last.getStringExtra("item_id") + " " + last.getStringExtra("tag"));
        AppDriver.tap(row(feed, 8));
        assertEquals("SpecialActivity 38", started() + " " + last.getIntExtra("special_id", 0));

        // Each pass loads one more page: for n = 2 to 5 the loop waits for 26, 36 and 46 rows,
        // then 53, since min caps the items at 47: 5 + 47 + 1.
        for (int n = 2; n <= 5; n++) {
            loadMore(feed, 5 + Math.min(10 * n, 47) + 1);
        }
        AppDriver.tap(row(feed, 23));
        assertEquals("WebActivity http://api.coupon.example/h5/free/index.html", started() + " " + last.getStringExtra("url"));
        // Row 52, the last of the 53, holds only the end-of-list text.
        assertEquals("[我是有底线的]", AppDriver.texts(row(feed, 52)).toString());
        // back up the feed, every coupon row shows its coupon, also in a row that showed the free item
        for (int p = 51; p >= 5; p--) {
            // row() scrolls to each position, so every row checked has been bound again while the
            // list moves up.
            View shown = row(feed, p);
            // A row whose texts include the original-price label counts as a coupon row and must
            // show commodity_quan.
            if (AppDriver.texts(shown).toString().contains("原价 \u00a5")) {
                assertEquals("row " + p, View.VISIBLE, shown.findViewById(R.id.commodity_quan).getVisibility());
            }
        }
        // One more drag at the end adds nothing, and the count stays 53.
        AppDriver.drag(feed, 400, 300);
        AppDriver.idle(500);
        assertEquals(53, feed.getAdapter().getItemCount());

        // SwipeRefreshLayout starts a refresh only when its list cannot scroll further up, so the
        // list goes back to its top first.
        feed.scrollToPosition(0);
        AppDriver.idle(100);
        pullDown(page.getView().findViewById(R.id.home_pull));
        // The refresh replaces all loaded pages with page 1 alone, which gives 16 rows again.
        AppDriver.waitUntil("the first page again", new Callable<Boolean>() {
            public Boolean call() {
                return feed.getAdapter().getItemCount() == 16;
            }
        });
    }

    @Test
    public void featuredFeedRetriesAFailedLoadWithItsFirstPage() {
        MainActivity main = AppDriver.launch();
        HomeNewestFragment page = newest(main);
        final RecyclerView feed = page.getView().findViewById(R.id.home_commodity_list);
        final View loading = page.getView().findViewById(R.id.layout_loading);
        View error = page.getView().findViewById(R.id.layout_error);
        // The first page counts as shown once the loading view is gone and the feed has 16 rows.
        Callable<Boolean> firstPage = new Callable<Boolean>() {
            public Boolean call() {
                return loading.getVisibility() == View.GONE && feed.getAdapter().getItemCount() == 5 + 10 + 1;
            }
        };
        // page 2 fails, first for the network, then as a reply without data
        failedLoadIsRetried("api.coupon.example/articles", 0, "", feed, error, firstPage);
        failedLoadIsRetried("api.coupon.example/articles", 200, "{\"code\":200}", feed, error, firstPage);
        // After the retries the feed still holds page 1 only, with no rows from the failed loads
        // appended.
        AppDriver.idle(300);
        assertEquals(5 + 10 + 1, feed.getAdapter().getItemCount());
    }

    @Test
    public void featuredPageKeepsItsNoticeTimerWhileShownAgainAndStopsItWhenReplaced() {
        MainActivity main = AppDriver.launch();
        HomeNewestFragment page = newest(main);
        // three tabs away (the pager's scroll settled, which Robolectric does not animate) the page
        // is removed, and added again on the way back
        ViewPager pager = home(main).getView().findViewById(R.id.viewpager);
        // Jumping to item 3 without smooth scrolling removes page 0 from the fragment manager, and
        // jumping back adds the same instance again.
        pager.setCurrentItem(3, false);
        AppDriver.idle(300);
        assertFalse(page.isAdded());
        pager.setCurrentItem(0, false);
        assertSame(page, newest(main));
        // The page's Timer was not cancelled while the page was away.
        assertTrue(noticeTimerRuns(page));

        // a sex switch gives the home tab new pages: the old featured page is gone for good
        home(main).getView().findViewById(R.id.home_sex).performClick();
        AppDriver.waitUntil("a new featured page", new Callable<Boolean>() {
            public Boolean call() {
                // getActivity() becomes null once the old page is detached from the home tab.
                return page.getActivity() == null;
            }
        });
        // The replaced page's timer no longer accepts tasks, so it was cancelled.
        assertFalse(noticeTimerRuns(page));
    }

    @Test
    public void categoryFeedShowsItsHeadersAndPages() {
        MainActivity main = AppDriver.launch();
        TabLayout tabs = home(main).getView().findViewById(R.id.tab);
        // Tab 6 is 居家, and page() waits for the fragment whose tab_fragment argument is 6.
        tabs.getTabAt(6).select();
        final CommodityListFragment2 page = (CommodityListFragment2) page(main, 6);
        final RecyclerView feed = page.getView().findViewById(R.id.commodity_list);
        AppDriver.waitUntil("the 居家 feed", new Callable<Boolean>() {
            public Boolean call() {
                return feed.getAdapter() != null;
            }
        });
        AppDriver.idle(200);
        // 14 rows, counted as 3 + 10 + 1; the taps below show the first item at row 3.
        assertEquals(3 + 10 + 1, feed.getAdapter().getItemCount());
        List<String> texts = AppDriver.texts(page.getView());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("收纳", "毛巾", "厨具", "今日爆款", "9.9包邮", "2件", "桌面收纳盒")));

        drain();
        GridView secTags = page.getView().findViewById(R.id.home_sec_grid);
        // Sub-tag grid position 2 opens HomeSecActivity for 厨具 under 居家.
        secTags.performItemClick(null, 2, 2);
        assertEquals("HomeSecActivity 厨具 居家", started() + " " + last.getStringExtra("sec_tag") + " " + last.getStringExtra("tag"));
        ((View) page.getView().findViewById(R.id.ranking_liner).getParent()).performClick();
        // The ranking entry is clicked through the parent of ranking_liner; this entry and
        // today_liner both pass tab position 6 as an int tag.
        assertEquals("HomeLabelActivity 排行榜 6", started() + " " + last.getStringExtra("special_name") + " " + last.getIntExtra("tag", 0));
        page.getView().findViewById(R.id.today_liner).performClick();
        assertEquals("HomeLabelActivity 9.9包邮 6", started() + " " + last.getStringExtra("special_name") + " " + last.getIntExtra("tag", 0));
        ((RecyclerView) page.getView().findViewById(R.id.special_list)).getChildAt(0).performClick();
        assertEquals("CommodityDetailsActivity 580033", started() + " " + last.getStringExtra("item_id"));
        // Row 3 is an item that shows its coupon text, and row 7 opens a special.
        assertTrue(AppDriver.texts(row(feed, 3)).contains("20元券"));
        AppDriver.tap(row(feed, 3));
        assertEquals("CommodityDetailsActivity 580031 居家", started() + " " + last.getStringExtra("item_id") + " " + last.getStringExtra("tag"));
        AppDriver.tap(row(feed, 7));
        assertEquals("SpecialActivity 41", started() + " " + last.getIntExtra("special_id", 0));

        // The next page adds a single item, giving 3 + 11 + 1 = 15 rows, with the end text at row
        // 14.
        loadMore(feed, 3 + 11 + 1);
        assertEquals("[我是有底线的]", AppDriver.texts(row(feed, 14)).toString());
    }

    @Test
    public void categoryFeedOffersARetryForAnErrorReplyAndAReplyWithoutData() {
        // The fault is set before launch, so the first load of the 居家 page already gets the error
        // reply.
        Backend.fault("://api.example/articles", 200, "{\"code\":500}");
        MainActivity main = AppDriver.launch();
        ((TabLayout) home(main).getView().findViewById(R.id.tab)).getTabAt(6).select();
        Fragment page = page(main, 6);
        View error = page.getView().findViewById(R.id.layout_error);
        AppDriver.waitUntil("the retry view for an error reply", visible(error));

        Backend.fault("://api.example/articles", 200, "{\"code\":200}");
        error.performClick();
        AppDriver.waitUntil("the retry view for a reply without data", visible(error));

        Backend.clearFaults();
        // With the faults cleared, the tap loads 14 rows and hides the retry view.
        error.performClick();
        final RecyclerView feed = page.getView().findViewById(R.id.commodity_list);
        AppDriver.waitUntil("the 居家 feed", new Callable<Boolean>() {
            public Boolean call() {
                return feed.getAdapter() != null && feed.getAdapter().getItemCount() == 3 + 10 + 1;
            }
        });
        assertEquals(View.GONE, error.getVisibility());
    }

    @Test
    public void categoryFeedRetriesAFailedRefreshOrLoadWithItsFirstPage() {
        MainActivity main = AppDriver.launch();
        ((TabLayout) home(main).getView().findViewById(R.id.tab)).getTabAt(6).select();
        Fragment page = page(main, 6);
        final RecyclerView feed = page.getView().findViewById(R.id.commodity_list);
        final View loading = page.getView().findViewById(R.id.layout_loading);
        View error = page.getView().findViewById(R.id.layout_error);
        SwipeRefreshLayout pull = page.getView().findViewById(R.id.home_pull);
        Callable<Boolean> firstPage = new Callable<Boolean>() {
            public Boolean call() {
                return loading.getVisibility() == View.GONE && feed.getAdapter() != null && feed.getAdapter().getItemCount() == 3 + 10 + 1;
            }
        };
        // The test waits for the first page before faulting, so the failure hits the refresh and
        // not the first load.
        AppDriver.waitUntil("the 居家 feed", firstPage);

        // The refresh fails: the retry view shows and the spinner stops.
        Backend.fault("://api.example/articles", 0, "");
        pullDown(pull);
        AppDriver.waitUntil("the retry view after a refresh", visible(error));
        assertFalse(pull.isRefreshing());
        Backend.clearFaults();
        error.performClick();
        AppDriver.waitUntil("the first page again", firstPage);

        // Next, page 2 fails the same way, and a tap restores the 14 rows.
        failedLoadIsRetried("://api.example/articles", 0, "", feed, error, firstPage);
        AppDriver.idle(300);
        assertEquals(3 + 10 + 1, feed.getAdapter().getItemCount());
    }

    @Test
    public void subTagScreenListsOneSubTagAndSwitchesToAnother() {
        AppDriver.startBackend();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeSecActivity.class);
        intent.putExtra("sec_tag", "厨具");
        intent.putExtra("tag", "居家");
        // The screen opens for sub-tag 厨具 under tag 居家.
        Activity screen = AppDriver.start(intent);
        final RecyclerView list = screen.findViewById(R.id.home_sec_list);
        final GridView secTags = screen.findViewById(R.id.home_sec_grid);
        AppDriver.waitUntil("the sub-tag list", new Callable<Boolean>() {
            public Boolean call() {
                // The test waits for 5 list rows and the sub-tag grid's adapter before it reads
                // any text.
                return list.getAdapter().getItemCount() == 5 && secTags.getAdapter() != null;
            }
        });
        AppDriver.idle(200);
        // Four item titles plus the end row at position 4 make the 5 list rows.
        assertEquals("[厨具, 收纳, 毛巾, 厨具, 不粘煎锅, 硅胶锅铲套装, 陶瓷碗碟套装, 竹制砧板]", titles(screen).toString());
        assertEquals("[我是有底线的]", AppDriver.texts(row(list, 4)).toString());

        // Grid position 1 switches to 毛巾, whose list has 3 item titles and 4 rows.
        secTags.performItemClick(null, 1, 1);
        AppDriver.waitUntil("the 毛巾 list", new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getItemCount() == 4;
            }
        });
        AppDriver.idle(200);
        assertEquals("[毛巾, 收纳, 毛巾, 厨具, 纯棉毛巾4条装, 速干浴巾, 珊瑚绒方巾5条]", titles(screen).toString());
        drain();
        // Row 2 opens item 580046 and passes along the parent tag 居家.
        row(list, 2).performClick();
        assertEquals("CommodityDetailsActivity 580046 居家", started() + " " + last.getStringExtra("item_id") + " " + last.getStringExtra("tag"));
    }

    @Test
    public void campaignPopupShowsOnceAStartAndOpensTheCampaign() {
        MainActivity main = AppDriver.launch();
        // newest() only waits for the featured page; the popup is then awaited as the latest
        // dialog.
        newest(main);
        AppDriver.waitUntil("the campaign popup", new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof CampaignDialog;
            }
        });
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        // Showing the popup leaves the home dialog flag false and sets the show count to 1.
        assertFalse(AppPrefs.getHomeDialogFlag());
        assertEquals(1, AppPrefs.getShowNum());

        ArrayList<View> picture = new ArrayList<View>();
        // The picture is found by its content description, not by an id.
        popup.getWindow().getDecorView().findViewsWithText(picture, "新人专享红包", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        drain();
        // Clicking the picture closes the popup and starts CampaignWebActivity with the campaign
        // URL.
        picture.get(0).performClick();
        assertFalse(popup.isShowing());
        CampaignWebActivity web = AppDriver.next(CampaignWebActivity.class);
        assertEquals("http://api.coupon.example/h5/free/index.html", web.getIntent().getStringExtra("url"));
        assertTrue(AppDriver.texts(web.findViewById(android.R.id.content)).contains("新人专享红包"));

        // a sex switch makes a new featured page: no second popup in the same start
        home(main).getView().findViewById(R.id.home_sex).performClick();
        AppDriver.idle(1500);
        // The latest dialog is still the same popup, so the new page showed none.
        assertSame(popup, ShadowDialog.getLatestDialog());
    }

    // ---- helpers

    public static class SexListener {
        /**
         * The number of SexEvents received while registered.
         */
        int events;

        /**
         * EventBus calls this once for every SexEvent posted on the default bus while the listener
         * is registered.
         */
        @Subscribe
        public void onSex(SexEvent event) {
            events++;
        }
    }

    /**
     * The Intent that started() took most recently. Tests read its extras right after each
     * started() call, and as a static field it keeps its value between tests.
     */
    private static Intent last;

    private static HomeFragment home(MainActivity main) {
        // The home fragment is taken as the first fragment in MainActivity's manager.
        return (HomeFragment) main.getSupportFragmentManager().getFragments().get(0);
    }

    /** The page of the home tab at this tab position, once its view is made. */
    private static Fragment page(final MainActivity main, final int tab) {
        // A one-element array lets the anonymous Callable hand the found fragment back out.
        final Fragment[] found = new Fragment[1];
        AppDriver.waitUntil("the page " + tab, new Callable<Boolean>() {
            public Boolean call() {
                for (Fragment f : home(main).getChildFragmentManager().getFragments()) {
                    // The int tab is boxed to an Integer for equals; fragments whose view is not
                    // made yet are skipped.
                    if (f != null && f.getView() != null && f.getArguments().getSerializable("tab_fragment").equals(tab)) {
                        found[0] = f;
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    private static HomeNewestFragment newest(MainActivity main) {
        // The method waits for the feed adapter and then 300 ms more, so callers get the page with
        // its first rows laid out.
        final HomeNewestFragment page = (HomeNewestFragment) page(main, 0);
        final RecyclerView feed = page.getView().findViewById(R.id.home_commodity_list);
        AppDriver.waitUntil("the featured feed", new Callable<Boolean>() {
            public Boolean call() {
                return feed.getAdapter() != null;
            }
        });
        AppDriver.idle(300);
        return page;
    }

    /** A view of the feed's headers (they are rows of the list, not children of the page's root). */
    private static View findInFeed(Fragment page, int id) {
        RecyclerView feed = page.getView().findViewById(R.id.home_commodity_list);
        // Only children that are laid out at the moment are searched; a header scrolled off screen
        // is not found and fails the test.
        for (int i = 0; i < feed.getChildCount(); i++) {
            View found = feed.getChildAt(i).findViewById(id);
            if (found != null) {
                return found;
            }
        }
        throw new AssertionError("no view " + id + " in the feed");
    }

    /** Whether the page's notice timer (a java.util.Timer) still takes tasks, that is, was not cancelled. */
    private static boolean noticeTimerRuns(HomeNewestFragment page) {
        // The probe is scheduled an hour ahead so it never runs, and it is cancelled right after
        // it is accepted.
        TimerTask probe = new TimerTask() {
            public void run() {
            }
        };
        try {
            ((Timer) ReflectionHelpers.getField(page, "noticeTimer")).schedule(probe, 3600000L);
        } catch (IllegalStateException cancelled) {
            // java.util.Timer.schedule throws IllegalStateException once the timer has been
            // cancelled.
            return false;
        }
        probe.cancel();
        return true;
    }

    private static String tabNames(TabLayout tabs) {
        // The tab texts are joined by List.toString, for example "[精选, 女装]", the form that tabsAre
        // compares with.
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            names.add(tabs.getTabAt(i).getText().toString());
        }
        return names.toString();
    }

    private static List<String> titles(Activity screen) {
        List<String> texts = AppDriver.texts(screen.findViewById(android.R.id.content));
        List<String> titles = new ArrayList<String>();
        for (String t : texts) {
            // Texts holding a price, coupon, remaining-stock, monthly-sales or end-of-list marker
            // are dropped, and an "icon " prefix is removed.
            if (!t.contains("¥") && !t.contains("券") && !t.contains("剩") && !t.contains("月销") && !t.contains("底线")) {
                titles.add(t.replace("icon ", ""));
            }
        }
        return titles;
    }

    private static Callable<Boolean> tabsAre(final TabLayout tabs, final String names) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return tabNames(tabs).equals(names);
            }
        };
    }

    private static Callable<Boolean> visible(final View view) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return view.getVisibility() == View.VISIBLE;
            }
        };
    }

    private static void drain() {
        // Empties the queue of started activities so the next started() reads only what follows.
        while (AppDriver.nextIntent() != null) {
        }
    }

    /** The simple name of the next activity the app started (its Intent kept in last). */
    private static String started() {
        last = AppDriver.nextIntent();
        assertTrue("nothing started", last != null);
        // Everything up to the last dot is stripped, so ".activity.WebActivity" becomes
        // "WebActivity".
        return last.getComponent().getShortClassName().replaceAll(".*\\.", "");
    }

    private static View row(RecyclerView list, int position) {
        // The scroll comes first so the holder for that position is bound before it is looked up.
        list.scrollToPosition(position);
        AppDriver.idle(100);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertTrue("no row " + position, holder != null);
        return holder.itemView;
    }

    /** A finger pulls the top of the list down far and lets go. */
    private static void pullDown(View pull) {
        AppDriver.drag(pull, 50, 650);
        // the spinner now shows; Robolectric does not end view animations, so the test makes the
        // call the spinner makes when it has settled
        assertTrue(((SwipeRefreshLayout) pull).isRefreshing());
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(pull, "mListener")).onRefresh();
    }

    /**
     * Page 2 of the feed gets this answer (status 0: no answer, as when the network fails); a tap
     * on the retry view then shows the first page (firstPage) again.
     */
    private static void failedLoadIsRetried(String url, int status, String body, RecyclerView feed, View error, Callable<Boolean> firstPage) {
        Backend.fault(url, status, body);
        // Starting from the last row makes the drag at the bottom ask for page 2.
        feed.scrollToPosition(feed.getAdapter().getItemCount() - 1);
        AppDriver.idle(100);
        AppDriver.drag(feed, 400, 300);
        AppDriver.waitUntil("the retry view", visible(error));
        Backend.clearFaults();
        error.performClick();
        AppDriver.waitUntil("the first page again", firstPage);
    }

    /** Scrolls to the end of the list and drags at its bottom until the list has count rows. */
    private static void loadMore(final RecyclerView list, final int count) {
        // The row count must equal count exactly, for example 26 after page 2 of the featured
        // feed.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        AppDriver.idle(100);
        AppDriver.drag(list, 400, 300);
        AppDriver.waitUntil(count + " rows", new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getItemCount() == count;
            }
        });
        AppDriver.idle(100);
    }
}
