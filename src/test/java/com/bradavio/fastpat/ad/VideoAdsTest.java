/*
 * Robolectric tests of the ad rows put into video lists and of the video player's ad headers,
 * judged by the stub backend's load, show and click report counts. adRowAndReports is the shared
 * check. It scrolls to slot - 2 to make the list ask for an ad and waits for the list to grow by
 * one. It then checks that the impression is reported only once the slot is visible, and only
 * once. Every tap opens the landing page, but the click is reported once, and the row's author bar
 * opens the page too. showsTheAdImage compares the centre pixel of a view's bitmap with that of
 * the ad image fetched from the stub server.
 */
package com.bradavio.fastpat.ad;

import android.app.ActivityThread;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradavio.fastpat.AppDriver;
import com.bradavio.fastpat.R;
import com.bradavio.fastpat.activity.VIdeoDetailActivity;
import com.bradavio.fastpat.activity.VideoActivity;
import com.bradavio.fastpat.activity.VideoAuthorActivity;
import com.bradavio.fastpat.utils.AppPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Callable;

import backend.Backend;

import static org.junit.Assert.assertEquals;

/** The native ads in the video lists, the player's top, bottom and related-list ads. */
@RunWith(RobolectricTestRunner.class)
public class VideoAdsTest {

    private static final String LANDING = "http://ads.example/landing/1.html";
    /** The ad row as the list shows it: the ad's desc (in half-width), its title and the 广告 tag. */
    private static final String AD_ROW = "[全场满199减100,点击查看详情, 夏季新品上市, 广告]";

    @Before
    public void touchMode() {
        ActivityThread.currentActivityThread().getInstrumentation().setInTouchMode(true);
    }

    @Test
    public void theVideoFeedShowsAnAdRowTwoBelowEverySixthRowAndReportsIt() {
        AppDriver.startBackend();
        VideoActivity video = (VideoActivity) AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class));
        final ViewPager pager = (ViewPager) video.findViewById(R.id.video_viewpager);
        AppDriver.waitUntil("the feed", new Callable<Boolean>() {
            public Boolean call() {
                // Page 0's view and its list's adapter are both null until they are made, so the
                // poll checks each before it returns true.
                View page = pager.getAdapter() == null ? null : ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(0).getView();
                return page != null && ((RecyclerView) page.findViewById(R.id.video_list)).getAdapter() != null;
            }
        });
        RecyclerView list = (RecyclerView) ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(0).getView()
                .findViewById(R.id.video_list);
        // not gated: a first start shows the feed's ads
        adRowAndReports(list, 21, 5, "1751206");
    }

    @Test
    public void thePlayerShowsItsTopBottomAndRelatedAdsEachReportedForItself() {
        AppDriver.startBackend();
        String top = "TOP_AD_POSITION_ID", bottom = "BOTTOM_AD_POSITION_ID";
        int topShown = pings("show", top);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VIdeoDetailActivity.class);
        intent.putExtra("id", "v102");
        intent.putExtra("uid", "a1");
        final VIdeoDetailActivity d = (VIdeoDetailActivity) AppDriver.start(intent);
        AppDriver.waitUntil("the top and bottom ads", new Callable<Boolean>() {
            public Boolean call() {
                return text(d, R.id.ad_name).equals("夏季新品上市") && text(d, R.id.ad_title).equals("夏季新品上市")
                        && d.findViewById(R.id.ad_relayout2).getVisibility() == View.VISIBLE;
            }
        });
        // Only the top ad's impression is awaited here; the bottom ad's show count is not checked.
        waitForPings("show", top, topShown + 1);
        // The header's picture and the player's ad picture must both show the same ad image.
        showsTheAdImage((ImageView) d.findViewById(R.id.ad_img));
        showsTheAdImage((ImageView) d.findViewById(R.id.videoadimg));

        // the related list gets its ad row; its impression is its own
        final RecyclerView related = (RecyclerView) d.findViewById(R.id.video_details_list);
        AppDriver.waitUntil("the related videos", new Callable<Boolean>() {
            public Boolean call() {
                // The related list starts with 22 rows; adRowAndReports then expects 23.
                return related.getAdapter() != null && related.getAdapter().getItemCount() == 22;
            }
        });
        adRowAndReports(related, 22, 5, "RELATE_AD_POSITION_ID");

        // the top ad's click is still the top ad's, the bottom ad's the bottom ad's
        int topClicks = pings("click", top), bottomClicks = pings("click", bottom);
        // Scrolling back to the top brings the header with the top ad into view before it is
        // tapped.
        related.scrollToPosition(0);
        AppDriver.idle(100);
        AppDriver.tap(d.findViewById(R.id.ad_img));
        waitForPings("click", top, topClicks + 1);
        assertEquals(LANDING, AppDriver.nextIntent().getDataString());
        // The bottom ad is tapped through its container, and its click must be counted under the
        // bottom pid, not the top one.
        AppDriver.tap(d.findViewById(R.id.ad_relayout2));
        waitForPings("click", bottom, bottomClicks + 1);
        assertEquals(LANDING, AppDriver.nextIntent().getDataString());
    }

    @Test
    public void anAuthorPageShowsAdsOnlyThreeDaysAfterTheFirstStart() {
        AppDriver.startBackend();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoAuthorActivity.class);
        intent.putExtra("uid", "a1");
        VideoAuthorActivity a = (VideoAuthorActivity) AppDriver.start(intent);
        final RecyclerView list = (RecyclerView) a.findViewById(R.id.protal_list);
        AppDriver.waitUntil("the author's videos", new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getItemCount() == 22;
            }
        });
        // the first start was now: the slot at 5 stays a video
        int loads = pings("load", "YOUR_AD_SLOT_ID");
        scrollUntilLastVisible(list, 3);
        AppDriver.idle(500);
        assertEquals(22, list.getAdapter().getItemCount());
        assertEquals(loads, pings("load", "YOUR_AD_SLOT_ID"));

        // four days on, the next slot (11) is an ad
        AppPrefs.saveOneDay(System.currentTimeMillis() / 1000 - 4 * 24 * 3600);
        adRowAndReports(list, 22, 11, "YOUR_AD_SLOT_ID");
    }

    /**
     * Scrolls the list down to its trigger row (the slot less 2), waits for the ad row at the slot,
     * and checks its impression (once, on the next scrolls, not before the row shows) and
     * its click (reported once, the landing page each tap).
     */
    private static void adRowAndReports(final RecyclerView list, final int rows, int slot, String pid) {
        // Both baselines are taken before scrolling, so every assertion below counts only this
        // call's reports.
        int shown = pings("show", pid), clicks = pings("click", pid);
        scrollUntilLastVisible(list, slot - 2);
        AppDriver.waitUntil("the ad row", new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getItemCount() == rows + 1;
            }
        });
        // Ten pixels past the trigger the slot is still below the screen, so the show count must
        // not change yet.
        list.scrollBy(0, 10);
        AppDriver.idle(300);
        assertEquals(shown, pings("show", pid));
        // Scrolling until the slot is the last visible row must bring the impression; two more 10
        // px scrolls must not bring a second one.
        scrollUntilLastVisible(list, slot);
        waitForPings("show", pid, shown + 1);
        list.scrollBy(0, 10);
        list.scrollBy(0, 10);
        AppDriver.idle(300);
        assertEquals(shown + 1, pings("show", pid));

        // AppDriver.row finds the row by its ad tag text; its adapter position must equal the
        // slot.
        View row = AppDriver.row(list, "广告");
        assertEquals(slot, list.getChildAdapterPosition(row));
        assertEquals(AD_ROW, AppDriver.texts(row).toString());
        showsTheAdImage((ImageView) row.findViewById(R.id.video_img));
        // Both taps must open the landing page, but only one click may be reported; the idle gives
        // a second report time to arrive before the count is checked.
        AppDriver.tap(row);
        waitForPings("click", pid, clicks + 1);
        assertEquals(LANDING, AppDriver.nextIntent().getDataString());
        AppDriver.tap(row);
        assertEquals(LANDING, AppDriver.nextIntent().getDataString());
        AppDriver.idle(300);
        assertEquals(clicks + 1, pings("click", pid));

        // the ad's author bar, in a row that showed a video before, is the ad's too
        float y = row.findViewById(R.id.author).getTop() + 10;
        long t = SystemClock.uptimeMillis();
        // A DOWN and an UP 80 ms apart make a tap through the row's own touch handling instead of
        // performClick, so the author bar's handler is the one hit.
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, 10, y, 0));
        assertEquals(LANDING, AppDriver.nextIntent().getDataString());
    }

    private static void scrollUntilLastVisible(RecyclerView list, int position) {
        LinearLayoutManager layout = (LinearLayoutManager) list.getLayoutManager();
        // Steps of 30 px, each followed by an idle so the list lays out; the assert below fails if
        // a step skips past the position.
        while (layout.findLastVisibleItemPosition() < position) {
            list.scrollBy(0, 30);
            AppDriver.idle(0);
        }
        assertEquals(position, layout.findLastVisibleItemPosition());
    }

    /** Waits until the view shows the ad's image (contentimg[0]): its colour at the centre. */
    private static void showsTheAdImage(final ImageView view) {
        final int colour;
        // The ad image is fetched from the stub server to learn its centre colour; an IOException
        // fails the test as an AssertionError.
        try (InputStream in = new URL("http://ads.example/img/ad1.png").openStream()) {
            colour = centre(BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        AppDriver.waitUntil("the ad image", new Callable<Boolean>() {
            public Boolean call() {
                Drawable shown = view.getDrawable();
                // Only the centre pixel is compared, so a scaled copy of the same image still
                // matches.
                return shown instanceof BitmapDrawable && centre(((BitmapDrawable) shown).getBitmap()) == colour;
            }
        });
    }

    private static int centre(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static int pings(String report, String pid) {
        return Backend.pingCount("http://ads.example/report/" + report + "?ad=1&pid=" + pid);
    }

    private static void waitForPings(final String report, final String pid, final int count) {
        AppDriver.waitUntil(count + " " + report + " pings of " + pid, new Callable<Boolean>() {
            public Boolean call() {
                // The count must be exactly equal, so an extra report makes the wait fail instead
                // of passing.
                return pings(report, pid) == count;
            }
        });
    }

    /** The text of a header view ("" until the header joins the list). */
    private static String text(VIdeoDetailActivity d, int id) {
        TextView view = (TextView) d.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }
}
