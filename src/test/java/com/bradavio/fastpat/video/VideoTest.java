/*
 * Drives the video screens against the scripted backend: the channel tabs and their paged lists,
 * the detail player with its related videos, and the author pages, including how each one recovers
 * after a failed or refused request. Most tests reach a loaded list through videos() and list().
 * These poll AppDriver.waitUntil until the ViewPager's fragment for a tab has a view whose
 * video_list has an adapter. waitForCount then waits for an exact item count, which is how page
 * loads are seen: 21 after a channel's first page, 22 on the detail and author lists, and 26 after
 * a next page. A next page is asked for by scrolling to the last position and dragging up 400 px,
 * and a refresh by dragging down. Backend.fault and clearFaults bracket each failure so that only
 * the intended request fails.
 */
package com.bradavio.fastpat.video;

import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TabHost;

import com.bradavio.fastpat.AppDriver;
import com.bradavio.fastpat.R;
import com.bradavio.fastpat.activity.MainActivity;
import com.bradavio.fastpat.activity.VIdeoDetailActivity;
import com.bradavio.fastpat.activity.VideoActivity;
import com.bradavio.fastpat.activity.VideoAuthorActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The video channels and lists, the player with related videos, the author pages. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    /**
     * A user's finger drives the screens: touch mode, as on a phone (out of it, a list that gets new
     * rows would move its focus into them and scroll by itself).
     */
    @Before
    public void touchMode() {
        ActivityThread.currentActivityThread().getInstrumentation().setInTouchMode(true);
    }

    @Test
    public void theTaskCentersVideoEntryShowsTheChannelsEachListPagedBothWays() {
        AppDriver.login("13913000001");
        MainActivity main = AppDriver.launch();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
        AppDriver.idle(500);
        RecyclerView tasks = (RecyclerView) main.findViewById(R.id.task_center_task);
        // AppDriver.row finds the video task's row in the task list, and its details button opens
        // the video screen.
        AppDriver.row(tasks, "看视频").findViewById(R.id.task_list_item_details_btn).performClick();
        VideoActivity video = AppDriver.next(VideoActivity.class);

        TabLayout tabs = (TabLayout) video.findViewById(R.id.video_tab);
        final RecyclerView list = list(video, 0);
        assertEquals("[搞笑, 美食, 萌宠]", AppDriver.texts(tabs).toString());
        // The first channel's first page gives 21 adapter items.
        assertEquals(21, list.getAdapter().getItemCount());
        // The first row reads title, play count, duration, author and the report label, in that
        // order.
        assertEquals("[办公室里的意外, 15230次, 01分02秒, 开心小剧场, 举报]", AppDriver.texts(list.getChildAt(0)).toString());
        // the list runs the gold timer on this screen (type "2")
        ProgressBar gold = (ProgressBar) video.findViewById(R.id.donut_progress);
        int before = gold.getProgress();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The gold progress goes up by one per second of main-looper time, so 3 s give +3.
        assertEquals(before + 3, gold.getProgress());

        // the bottom asks for older videos (up, after the backdata), a pull for the newest (down)
        list.scrollToPosition(20);
        AppDriver.idle(100);
        // From the last position, a drag of 400 px upward starting a third of the way down reaches
        // the bottom and asks for the next page, which takes the list from 21 to 26.
        AppDriver.drag(list, list.getHeight() / 3f, list.getHeight() / 3f - 400);
        waitForCount(list, 26);
        list.scrollToPosition(25);
        AppDriver.idle(100);
        // The next page's title is among the new rows.
        assertTrue(AppDriver.texts(list).contains("假期最后一天"));
        list.scrollToPosition(0);
        AppDriver.idle(100);
        SwipeRefreshLayout pull = (SwipeRefreshLayout) video.findViewById(R.id.swipepull);
        // From the top, a drag of 400 px downward pulls to refresh.
        AppDriver.drag(pull, pull.getHeight() / 3f, pull.getHeight() / 3f + 400);
        // the spinner shows; Robolectric draws no frames to end its animation, so the test makes
        // the call the spinner makes when it settles
        assertTrue(pull.isRefreshing());
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(pull, "mListener")).onRefresh();
        // The refresh replaces the list with the first page again, back to 21 items, and the
        // spinner stops.
        waitForCount(list, 21);
        assertFalse(pull.isRefreshing());

        // another channel's tab shows that channel's videos
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(1).performClick();
        AppDriver.idle(100);
        // The click on the tab moves the pager to page 1.
        assertEquals(1, ((ViewPager) video.findViewById(R.id.video_viewpager)).getCurrentItem());
        RecyclerView food = list(video, 1);
        assertEquals(5, food.getAdapter().getItemCount());
        assertEquals("十分钟番茄炒蛋", AppDriver.texts(food.getChildAt(0)).get(0));
        // the signed-in user's token reached the video API over TLS only
        assertEquals(0, Backend.count("http://open.k.360kan.com/api/"));
        assertTrue(Backend.count("https://open.k.360kan.com/api/server/video/list") > 0);
    }

    @Test
    public void aVideoPlaysWithItsRelatedVideosPagedAndItsAuthorRow() {
        // on Wi-Fi the player starts without asking first
        wifi();
        VideoActivity video = videos();
        AppDriver.tap(AppDriver.row(list(video, 0), "当爸爸第一次做饭"));
        Intent open = AppDriver.nextIntent();
        // The intent carries the row's video id, author uid, author title and image as extras.
        assertEquals("v102", open.getStringExtra("id"));
        assertEquals("a1", open.getStringExtra("uid"));
        assertEquals("开心小剧场", open.getStringExtra("title"));
        assertEquals("http://img.example/video/v102.png", open.getStringExtra("video_img"));
        // nextIntent only records the start, so the detail activity is created here from that
        // intent.
        final VIdeoDetailActivity d = (VIdeoDetailActivity) AppDriver.start(open);

        // the header with the player joins the list when the related videos come
        AppDriver.waitUntil("the player", new Callable<Boolean>() {
            public Boolean call() {
                JZVideoPlayerStandard p = (JZVideoPlayerStandard) d.findViewById(R.id.videoplayer);
                return p != null && p.getCurrentUrl() != null;
            }
        });
        final JZVideoPlayerStandard player = (JZVideoPlayerStandard) d.findViewById(R.id.videoplayer);
        assertEquals("http://open.k.360kan.com/video/v102.mp4", player.getCurrentUrl());
        // PREPARING means playback was started at once.
        assertEquals(JZVideoPlayer.CURRENT_STATE_PREPARING, player.currentState);
        assertEquals(View.GONE, d.findViewById(R.id.video_bg).getVisibility());
        assertEquals("[开心小剧场]", AppDriver.texts(d.findViewById(R.id.video_author)).toString());

        // related videos of the channel, 20 a page, the next page at the bottom
        final RecyclerView related = (RecyclerView) d.findViewById(R.id.video_details_list);
        waitForCount(related, 22);
        // the title bar fades in over the first 200 px
        // (the player has a view with the id title too: the bar is the back button's parent)
        View bar = (View) d.findViewById(R.id.video_back).getParent();
        related.scrollBy(0, 100);
        // Alpha follows the scroll over 200 px: at 100 px it is 255 × 100 / 200 = 127.5, shown as
        // 127, and at 300 px it is capped at 255.
        assertEquals(127, Color.alpha(((ColorDrawable) bar.getBackground()).getColor()));
        related.scrollBy(0, 200);
        assertEquals(255, Color.alpha(((ColorDrawable) bar.getBackground()).getColor()));
        // Position 1 shows the header takes position 0.
        assertEquals(1, related.getChildAdapterPosition(AppDriver.row(related, "办公室里的意外")));
        related.scrollToPosition(21);
        AppDriver.idle(100);
        AppDriver.drag(related, related.getHeight() / 3f, related.getHeight() / 3f - 400);
        // The next page of related videos takes the list from 22 to 26.
        waitForCount(related, 26);

        // the gold timer runs here (type "3"); the player's full screen stops it, leaving it goes on
        ProgressBar gold = (ProgressBar) d.findViewById(R.id.donut_progress);
        int before = gold.getProgress();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(before + 2, gold.getProgress());
        player.fullscreenButton.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Full screen stops the timer, so two more seconds leave the progress at before + 2.
        assertEquals(before + 2, gold.getProgress());
        // (the player takes no back within 300 ms of going full screen)
        AppDriver.idle(400);
        d.onBackPressed();
        // Back first leaves full screen instead of finishing the activity.
        assertFalse(d.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Out of full screen the timer runs again: two more seconds make before + 4.
        assertEquals(before + 4, gold.getProgress());

        // a related video opens its own player, the author row the author's page
        AppDriver.tap(AppDriver.row(related, "办公室里的意外"));
        Intent next = AppDriver.nextIntent();
        assertEquals(VIdeoDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("v101", next.getStringExtra("id"));
        // Scrolling back to the top lays out the header again, since the author row is found in
        // it.
        related.scrollToPosition(0);
        AppDriver.idle(100);
        d.findViewById(R.id.video_author).performClick();
        Intent author = AppDriver.nextIntent();
        assertEquals(VideoAuthorActivity.class.getName(), author.getComponent().getClassName());
        assertEquals("a1", author.getStringExtra("uid"));
    }

    @Test
    public void anAuthorPageShowsTheAuthorAndPagesThroughTheirVideos() {
        VideoActivity video = videos();
        // The author view inside a list row opens that author's page.
        AppDriver.row(list(video, 0), "办公室里的意外").findViewById(R.id.author).performClick();
        VideoAuthorActivity a = AppDriver.next(VideoAuthorActivity.class);
        final RecyclerView list = (RecyclerView) a.findViewById(R.id.protal_list);
        // The author's first page gives 22 items, whose first row is the author's header.
        waitForCount(list, 22);
        assertEquals("[开心小剧场, 每天一个小笑话]", AppDriver.texts(list.getChildAt(0)).toString());
        list.scrollToPosition(21);
        AppDriver.idle(100);
        // The last row of the first page is the loading footer.
        assertTrue(AppDriver.texts(list).contains("加载中..."));

        // the next page (1) at the bottom is the last one
        AppDriver.drag(list, list.getHeight() / 3f, list.getHeight() / 3f - 400);
        waitForCount(list, 26);
        list.scrollToPosition(25);
        AppDriver.idle(100);
        List<String> end = AppDriver.texts(list);
        // After page 1 the list ends with its last video and the end-of-list text.
        assertTrue(end.toString(), end.contains("假期最后一天") && end.contains("我是有底线的"));

        AppDriver.tap(AppDriver.row(list, "假期最后一天"));
        Intent open = AppDriver.nextIntent();
        assertEquals(VIdeoDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("v125", open.getStringExtra("id"));
        // An author-page video passes its description as well as its id.
        assertEquals("假期最后一天", open.getStringExtra("desc"));
    }

    @Test
    public void theChannelsLoadOnATapAfterTheyFailed() {
        AppDriver.startBackend();
        // Status 0 with an empty body drops the channel request, so the error view shows and the
        // loading view is hidden.
        Backend.fault("video/channel", 0, "");
        VideoActivity video = (VideoActivity) AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class));
        View error = video.findViewById(R.id.error_layout);
        AppDriver.waitUntil("the error view", () -> error.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, video.findViewById(R.id.loading_layout).getVisibility());
        Backend.clearFaults();
        error.performClick();
        // With the fault cleared, the tap on the error view loads the channels, and the first list
        // has 21 items.
        assertEquals(21, list(video, 0).getAdapter().getItemCount());
        assertEquals(View.GONE, error.getVisibility());
    }

    @Test
    public void anAuthorPageRetriesThroughItsErrorViewAndPagesOn() {
        // a refused first page: the error view, a tap loads the page under it
        AppDriver.startBackend();
        // Status 200 with a non-zero errno is a refused reply for the author list.
        Backend.fault("video/protal", 200, "{\"errno\":1}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoAuthorActivity.class).putExtra("uid", "a1");
        VideoAuthorActivity a = (VideoAuthorActivity) AppDriver.start(intent);
        final RecyclerView list = (RecyclerView) a.findViewById(R.id.protal_list);
        View error = a.findViewById(R.id.layout_error);
        retry(error, list);
        // a dropped next page: the same, and the bottom then asks for it again
        Backend.fault("video/protal", 0, "");
        list.scrollToPosition(21);
        AppDriver.idle(100);
        AppDriver.drag(list, list.getHeight() / 3f, list.getHeight() / 3f - 400);
        retry(error, list);
        list.scrollToPosition(21);
        AppDriver.idle(100);
        AppDriver.drag(list, list.getHeight() / 3f, list.getHeight() / 3f - 400);
        waitForCount(list, 26);
    }

    @Test
    public void anAuthorPageIsRebuiltWhenItsActivityIs() {
        AppDriver.startBackend();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoAuthorActivity.class).putExtra("uid", "a1");
        // as on a rotation: destroyed without finishing, then created again
        VideoAuthorActivity a = Robolectric.buildActivity(VideoAuthorActivity.class, intent).setup().recreate().get();
        waitForCount((RecyclerView) a.findViewById(R.id.protal_list), 22);
    }

    @Test
    public void thePlayersRelatedVideosPageOnAfterAFailedNextPage() {
        AppDriver.startBackend();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VIdeoDetailActivity.class);
        VIdeoDetailActivity d = (VIdeoDetailActivity) AppDriver.start(intent.putExtra("id", "v102").putExtra("uid", "a1"));
        RecyclerView related = (RecyclerView) d.findViewById(R.id.video_details_list);
        waitForCount(related, 22);
        // refused, then dropped: each time the bottom asks for the same page again
        for (Object[] fault : new Object[][] {{200, "{\"errno\":1}"}, {0, ""}, null}) {
            // The relate request count taken before the drag proves that each drag sent a new
            // request, even after a failure.
            int asked = Backend.count("video/relate");
            if (fault != null) {
                Backend.fault("video/relate", (Integer) fault[0], (String) fault[1]);
            }
            related.scrollToPosition(21);
            AppDriver.idle(100);
            AppDriver.drag(related, related.getHeight() / 3f, related.getHeight() / 3f - 400);
            AppDriver.waitUntil("the next page asked", () -> Backend.count("video/relate") > asked);
            // The 300 ms idle lets the failed reply be handled before the fault is cleared for the
            // next round.
            AppDriver.idle(300);
            Backend.clearFaults();
        }
        waitForCount(related, 26);
    }

    /** Waits for the error view over the list, taps it, and waits for the first page without it. */
    private static void retry(final View error, RecyclerView list) {
        // The fault is cleared only once the error view shows, so the tap's reload succeeds.
        AppDriver.waitUntil("the error view", () -> error.getVisibility() == View.VISIBLE);
        Backend.clearFaults();
        error.performClick();
        // the list may hold 22 rows already (a failed next page): wait for the reloaded page
        AppDriver.waitUntil("the list without the error view", () -> error.getVisibility() == View.GONE);
        waitForCount(list, 22);
    }

    @Test
    public void anUnreadableOrRefusedReplyOffersTheRetryWhichBringsTheListBack() {
        // the first page's reply cannot be read: the error view offers a retry
        AppDriver.startBackend();
        // A body of "null" with status 200 cannot be read as a reply.
        Backend.fault("video/list", 200, "null");
        VideoActivity video = (VideoActivity) AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class));
        final ViewPager pager = (ViewPager) video.findViewById(R.id.video_viewpager);
        // The pager's adapter and the first fragment's view appear only after the channels load,
        // so the poll waits for both before the error view is looked up.
        AppDriver.waitUntil("the first channel", () -> pager.getAdapter() != null
                && ((android.support.v4.app.FragmentStatePagerAdapter) pager.getAdapter()).getItem(0).getView() != null);
        View error = ((android.support.v4.app.FragmentStatePagerAdapter) pager.getAdapter()).getItem(0).getView().findViewById(R.id.layout_error);
        AppDriver.waitUntil("the retry", () -> error.getVisibility() == View.VISIBLE);
        Backend.clearFaults();
        error.performClick();
        assertEquals(21, list(video, 0).getAdapter().getItemCount());
        assertEquals(View.GONE, error.getVisibility());

        // a pull that the server refuses (an error number) stops the spinner and offers the retry
        Backend.fault("video/list", 200, "{\"errno\":1}");
        SwipeRefreshLayout pull = (SwipeRefreshLayout) video.findViewById(R.id.swipepull);
        // The spinner is turned on by hand and the listener is called directly, as in the first
        // test.
        pull.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(pull, "mListener")).onRefresh();
        // A refused refresh has to stop the spinner and show the retry together.
        AppDriver.waitUntil("the retry", () -> !pull.isRefreshing() && error.getVisibility() == View.VISIBLE);
    }

    @Test
    public void aRetryAfterAFailedLoadMoreShowsTheFirstPageOnceAndTheBottomLoadsAgain() {
        final RecyclerView list = list(videos(), 0);
        // the next page's request fails (no network): the error view offers a retry
        Backend.fault("video/list", 0, "");
        list.scrollToPosition(20);
        AppDriver.idle(100);
        AppDriver.drag(list, list.getHeight() / 3f, list.getHeight() / 3f - 400);
        // The error view sits in the same layout as the list, two parents up.
        View error = ((View) list.getParent().getParent()).findViewById(R.id.layout_error);
        AppDriver.waitUntil("the retry", () -> error.getVisibility() == View.VISIBLE);
        Backend.clearFaults();
        error.performClick();
        AppDriver.waitUntil("the first page", () -> error.getVisibility() == View.GONE);
        // The retry reloads the first page as 21 items rather than adding it to the rows already
        // there.
        assertEquals(21, list.getAdapter().getItemCount());

        list.scrollToPosition(20);
        AppDriver.idle(100);
        AppDriver.drag(list, list.getHeight() / 3f, list.getHeight() / 3f - 400);
        // A later bottom drag still loads the next page, to 26.
        waitForCount(list, 26);
    }

    /** The video screen as the task center opens it, its first channel's list loaded. */
    private static VideoActivity videos() {
        // The backend is started with no login, and the video screen is created directly rather
        // than from the task tab.
        AppDriver.startBackend();
        VideoActivity video = (VideoActivity) AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class));
        list(video, 0);
        return video;
    }

    /** The list of the channel at this tab, once loaded. */
    private static RecyclerView list(VideoActivity video, final int tab) {
        final ViewPager pager = (ViewPager) video.findViewById(R.id.video_viewpager);
        AppDriver.waitUntil("the list of tab " + tab, new Callable<Boolean>() {
            public Boolean call() {
                // The adapter is null until the channels arrive.
                if (pager.getAdapter() == null) {
                    return false;
                }
                // The fragment's view and its list adapter are null until the channel's first page
                // has been set up.
                View page = ((android.support.v4.app.FragmentStatePagerAdapter) pager.getAdapter()).getItem(tab).getView();
                return page != null && ((RecyclerView) page.findViewById(R.id.video_list)).getAdapter() != null;
            }
        });
        // After the wait, 100 ms more lets the rows lay out, and the list is read again from the
        // fragment's current view.
        AppDriver.idle(100);
        return (RecyclerView) ((android.support.v4.app.FragmentStatePagerAdapter) pager.getAdapter()).getItem(tab)
                .getView().findViewById(R.id.video_list);
    }

    private static void wifi() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is set to a connected Wi-Fi network.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static void waitForCount(final RecyclerView list, final int count) {
        AppDriver.waitUntil(count + " rows", new Callable<Boolean>() {
            public Boolean call() {
                // The count must match exactly, so a footer row or a doubled page would keep the
                // wait going.
                return list.getAdapter() != null && list.getAdapter().getItemCount() == count;
            }
        });
        // The 100 ms idle lets the new rows lay out before the caller reads children.
        AppDriver.idle(100);
    }
}
