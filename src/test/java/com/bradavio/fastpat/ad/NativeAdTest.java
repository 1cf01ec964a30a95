/*
 * Robolectric tests that drive the app through AppDriver against the stub backend and judge its
 * native ads by the ad server's report counts, read through pings. Each check takes a count before
 * acting and asserts on the difference, so reports from earlier screens or tests do not disturb
 * it. dragToAd scrolls a list to the row that asks for an ad, waits for the inserted row and then
 * for exactly one impression. clickAndLand taps and checks both the landing intent and the click
 * report, and banner does the same for a fixed ad view. The @Before dates the install back so the
 * app's time gate for ads is already passed.
 */
package com.bradavio.fastpat.ad;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;

import com.bradavio.fastpat.AppDriver;
import com.bradavio.fastpat.R;
import com.bradavio.fastpat.activity.BrowseIncomeActivity;
import com.bradavio.fastpat.activity.MainActivity;
import com.bradavio.fastpat.adapter.IndexPagerAdapter2;
import com.bradavio.fastpat.fragment.HomeFragment;
import com.bradavio.fastpat.utils.AppPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native ads of the lists and pages: the ad server's one ad (stubs/backend/data/ad.json)
 * as a row of a feed or as a banner, its impression and click reports, its landing page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1200dp")
public class NativeAdTest {

    /**
     * The full ad text; dragToAd asserts that the ad row's texts contain it as one entry.
     */
    private static final String AD = "夏季新品上市, 全场满199减100，点击查看详情";
    private static final String LANDING = "http://ads.example/landing/1.html";

    /** The app was installed four days ago: ads show after the first three days. */
    @Before
    public void installedFourDaysAgo() {
        // The value is in seconds, not milliseconds: 4 * 86400 = 345600 s before now.
        AppPrefs.saveOneDay(System.currentTimeMillis() / 1000 - 4 * 86400);
    }

    @Test
    public void featuredFeedShowsAnAdRowReportedOnceThatOpensItsPageWithoutGold() {
        // The user is logged in before launch; the coin check below compares strings, so only the
        // exact text "20" ends the wait.
        AppDriver.login("13914101001");
        MainActivity main = AppDriver.launch();
        AppDriver.waitUntil("the ad coin", () -> AppPrefs.getCoin().equals("20"));
        RecyclerView feed = homePage(main, 0).getView().findViewById(R.id.home_commodity_list);
        AppDriver.waitUntil("the featured feed", () -> feed.getAdapter() != null);
        // This baseline is taken before any scrolling, so later assertions count only this test's
        // impression of slot 1751203.
        int shown = pings("show", "1751203");

        // the row asked for when row 7 shows comes in at row 9, with the ad's picture
        View ad = dragToAd(feed, 9, "1751203", shown);
        // The picture must be a network bitmap (see loaded), not the placeholder the row starts
        // with.
        ImageView picture = ad.findViewById(R.id.commodity_img);
        AppDriver.waitUntil("the ad's picture", () -> loaded(picture.getDrawable()));
        // dragged up to it again, it is not reported again
        feed.scrollToPosition(2);
        AppDriver.idle(100);
        AppDriver.drag(feed, feed.getHeight() * 0.6f, feed.getHeight() * 0.4f);
        AppDriver.idle(500);
        assertEquals(shown + 1, pings("show", "1751203"));

        // a tap reports the click and opens the landing page; these ad rows bring no gold
        feed.scrollToPosition(9);
        AppDriver.idle(100);
        clickAndLand(feed.findViewHolderForAdapterPosition(9).itemView, "1751203");
        AppDriver.idle(1000);
        // Every dialog shown so far is checked, not only the latest, so no dialog may mention the
        // ad-income text.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(AppDriver.texts(dialog.getWindow().getDecorView()).contains("广告收益"));
        }
    }

    @Test
    public void categoryAndBrandFeedsShowTheirAdRows() {
        // The baseline is read before launch because the Mine tab asks for an ad of this pid while
        // the main screen starts.
        int mine = pings("show", "YOUR_AD_SLOT_ID");
        MainActivity main = AppDriver.launch();
        // the Mine tab, made at the start, shows an ad of the same slot as the category pages
        AppDriver.waitUntil("the Mine tab's ad", () -> pings("show", "YOUR_AD_SLOT_ID") == mine + 1);

        // Fragment 0 of the activity is cast to HomeFragment; tab 6 of its TabLayout is the
        // category page whose feed is tested.
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().getFragments().get(0);
        ((TabLayout) home.getView().findViewById(R.id.tab)).getTabAt(6).select();
        RecyclerView category = homePage(main, 6).getView().findViewById(R.id.commodity_list);
        AppDriver.waitUntil("the 居家 feed", () -> category.getAdapter() != null);
        // The expected baseline is mine + 1 because the Mine tab's impression is already counted
        // under the same pid.
        dragToAd(category, 9, "YOUR_AD_SLOT_ID", mine + 1);
        clickAndLand(category.findViewHolderForAdapterPosition(9).itemView, "YOUR_AD_SLOT_ID");

        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        // After switching to tab 1, fragment 1 holds the brand pager; brandList is called on every
        // poll because its page view may not exist yet.
        ViewPager pager = main.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.label_viewpager);
        AppDriver.waitUntil("the 品牌优选 list", () -> brandList(pager) != null && brandList(pager).getAdapter() != null);
        RecyclerView brand = brandList(pager);
        // This pid is not reported earlier in the test, so its baseline is read just before
        // scrolling.
        dragToAd(brand, 9, "YOUR_AD_PLACEMENT_ID", pings("show", "YOUR_AD_PLACEMENT_ID"));
        clickAndLand(brand.findViewHolderForAdapterPosition(9).itemView, "YOUR_AD_PLACEMENT_ID");
    }

    @Test
    public void mineTabAndBrowseIncomeShowAnAdBanner() {
        int shown = pings("show", "YOUR_AD_SLOT_ID");
        MainActivity main = AppDriver.launch();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(4);
        banner(main, "YOUR_AD_SLOT_ID", shown);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowseIncomeActivity.class);
        intent.putExtra("title", "浏览收益");
        intent.putExtra("type", "1");
        // The second screen's banner uses its own pid, so its baseline is read only after the
        // first banner is done.
        shown = pings("show", "YOUR_QUAD_PLACEMENT_ID");
        banner(AppDriver.start(intent), "YOUR_QUAD_PLACEMENT_ID", shown);
    }

    @Test
    public void theMineTabsAdThatComesAfterTheUserLeftIsDropped() {
        AppDriver.startBackend();
        // setup() runs the activity through create, start and resume, so it can be paused, stopped
        // and destroyed below.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        AppDriver.idle(1000);
        // a pull asks for a new banner ad, and the user leaves the screen before it comes
        int loads = pings("load", "YOUR_AD_SLOT_ID");
        SwipeRefreshLayout mine = main.get().findViewById(R.id.mine_refresh_layout);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(mine, "mListener")).onRefresh();
        // The screen is destroyed before the requested ad comes back, so the late answer arrives
        // at a destroyed activity.
        main.pause().stop().destroy();
        AppDriver.waitUntil("the ad", () -> pings("load", "YOUR_AD_SLOT_ID") == loads + 1);
        // The test asserts only the load report; the extra idle lets the late ad callback run, so
        // any exception it throws fails the test.
        AppDriver.idle(500);
    }

    // ---- helpers

    /** The ad server's count of one report (load, show, click) of its ad at this slot. */
    private static int pings(String report, String pid) {
        // The ad id is always 1; the stub backend counts how many times it received this exact
        // report URL.
        return Backend.pingCount("http://ads.example/report/" + report + "?ad=1&pid=" + pid);
    }

    /**
     * Scrolls the list down to the row two above the ad's (which asks for it), waits for the ad row
     * at row, and scrolls on until its impression is reported (shown before): not while the row is
     * still below the screen.
     */
    private static View dragToAd(RecyclerView list, int row, String pid, int shown) {
        // The list's row count before the ad; the inserted ad row makes it count + 1.
        LinearLayoutManager rows = (LinearLayoutManager) list.getLayoutManager();
        int count = list.getAdapter().getItemCount();
        // Scrolling 4 px at a time stops once row - 2 is the last visible row, e.g. row 7 for an
        // ad at 9, which is the row that asks for the ad.
        while (rows.findLastVisibleItemPosition() < row - 2) {
            list.scrollBy(0, 4);
        }
        AppDriver.waitUntil("the ad row", () -> list.getAdapter().getItemCount() == count + 1);
        // After one more pixel and an idle, no new impression may exist, because the ad row is
        // still below the screen.
        list.scrollBy(0, 1);
        AppDriver.idle(500);
        assertEquals(shown, pings("show", pid));
        // At most 200 steps of 4 px (800 px) are tried, stopping at the first change of the count;
        // if none comes, the named wait below fails.
        for (int i = 0; i < 200 && pings("show", pid) == shown; i++) {
            list.scrollBy(0, 4);
            AppDriver.idle(20);
        }
        AppDriver.waitUntil("the impression", () -> pings("show", pid) == shown + 1);
        // Scrolling straight to the ad's row makes sure its view holder exists before it is read.
        list.scrollToPosition(row);
        AppDriver.idle(100);
        View ad = list.findViewHolderForAdapterPosition(row).itemView;
        assertTrue(AppDriver.texts(ad).toString(), AppDriver.texts(ad).toString().contains(AD));
        return ad;
    }

    /** Taps the ad: the click report reaches the ad server and the landing page opens. */
    private static void clickAndLand(View ad, String pid) {
        int clicked = pings("click", pid);
        // The loop drains intents queued by earlier screens, so the nextIntent after the tap is
        // the one the tap started.
        while (AppDriver.nextIntent() != null) {
            // earlier screens
        }
        AppDriver.tap(ad);
        Intent page = AppDriver.nextIntent();
        // Action and data are compared as one string, so a failure shows both.
        assertEquals(Intent.ACTION_VIEW + " " + LANDING, page.getAction() + " " + page.getDataString());
        AppDriver.waitUntil("the click report", () -> pings("click", pid) == clicked + 1);
    }

    /** The screen's ad banner shows the ad's title and picture, reports it and opens it. */
    private static void banner(Activity screen, String pid, int shown) {
        View banner = screen.findViewById(R.id.ad_relative);
        ImageView picture = screen.findViewById(R.id.ad_img);
        AppDriver.waitUntil("the banner", () -> banner.getVisibility() == View.VISIBLE && loaded(picture.getDrawable()));
        // The banner's texts must be exactly the ad's title, as a one-element list.
        assertEquals("[夏季新品上市]", AppDriver.texts(banner).toString());
        AppDriver.waitUntil("the impression", () -> pings("show", pid) == shown + 1);
        clickAndLand(picture, pid);
    }

    /** A picture from the network (not the placeholder from the app's resources). */
    private static boolean loaded(Drawable d) {
        // A drawable made from a resource records its id; -1 means this bitmap was not made from
        // one.
        return d instanceof BitmapDrawable && shadowOf(d).getCreatedFromResId() == -1;
    }

    /** The page of the home tab at this tab position, once its view is made. */
    private static Fragment homePage(MainActivity main, int tab) {
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().getFragments().get(0);
        // The one-element array lets the lambda hand the matching fragment out of the wait.
        Fragment[] page = new Fragment[1];
        AppDriver.waitUntil("the home page " + tab, () -> {
            for (Fragment f : home.getChildFragmentManager().getFragments()) {
                // equals(tab) boxes the int, so only an Integer stored under "tab_fragment" can
                // match; a fragment without a view is skipped until it has one.
                if (f != null && f.getView() != null && f.getArguments().getSerializable("tab_fragment").equals(tab)) {
                    page[0] = f;
                }
            }
            return page[0] != null;
        });
        return page[0];
    }

    private static RecyclerView brandList(ViewPager pager) {
        // Null is returned while the adapter or the page view is missing, so callers can poll this
        // method.
        if (pager.getAdapter() == null) {
            return null;
        }
        View page = ((IndexPagerAdapter2) pager.getAdapter()).getItem(0).getView();
        return page == null ? null : (RecyclerView) page.findViewById(R.id.commodity_list);
    }
}
