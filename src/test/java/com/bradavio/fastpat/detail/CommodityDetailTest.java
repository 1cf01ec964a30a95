/*
 * Robolectric tests of the commodity detail screen and the screens it leads to, run against the
 * stub backend through AppDriver. detail starts a detail screen for an item id after starting the
 * backend. loaded waits until the loading view is gone and the recommendation list has more than
 * one row. row scrolls a list until a row's first text contains a string. Effects on the server
 * side, such as statistics, collections and the share task, are checked through Backend or a
 * direct HTTP call with the stored token. Icons are identified by the resource id Robolectric
 * records for each drawable.
 */
package com.bradavio.fastpat.detail;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.bradavio.fastpat.AppDriver;
import com.bradavio.fastpat.R;
import com.bradavio.fastpat.activity.CommodityDetailsActivity;
import com.bradavio.fastpat.activity.LoginActivity;
import com.bradavio.fastpat.activity.MainActivity;
import com.bradavio.fastpat.activity.MyFavoriteActivity;
import com.bradavio.fastpat.activity.ShoppingCartActivity;
import com.bradavio.fastpat.activity.SplashActivity;
import com.bradavio.fastpat.utils.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import backend.Backend;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The commodity detail (recommendations, buy, collect, share), the favourites and the cart. */
@RunWith(RobolectricTestRunner.class)
public class CommodityDetailTest {

    // 补水保湿面膜10片 (美妆, Tmall): 原价59，券后29包邮, 3 days left
    private static final String MASK = "580013";

    @Test
    public void aListItemOpensTheDetailWithItsRecommendationsPagedAtTheBottom() {
        MainActivity main = AppDriver.launch();
        RecyclerView home = (RecyclerView) main.findViewById(R.id.home_commodity_list);
        // row scrolls the home list one position at a time until the item shows; the tap must
        // start CommodityDetailsActivity, which AppDriver.next returns.
        AppDriver.tap(row(home, "补水保湿面膜10片"));
        final CommodityDetailsActivity d = AppDriver.next(CommodityDetailsActivity.class);
        final RecyclerView list = loaded(d);
        List<String> texts = AppDriver.texts(d.getWindow().getDecorView());
        // Each string must be a whole entry of the window's text list, not a substring of one.
        for (String t : new String[] {"¥ 29", "原价 ¥59", "30元券", "销量 23000", "水润旗舰店", "¥59", "¥29", "商品推荐"}) {
            assertTrue(t + " in " + texts, texts.contains(t));
        }
        // the title's icon is the Tmall one, by the literal id the code holds (pinned in public.xml)
        TextView name = (TextView) d.findViewById(R.id.commodity_name);
        // The icon is the first ImageSpan covering the title's first character.
        ImageSpan icon = ((Spanned) name.getText()).getSpans(0, 1, ImageSpan.class)[0];
        assertEquals(2130903238, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // The R values are checked against the same literals, so a change in resource numbering
        // fails here instead of quietly showing another icon.
        assertEquals(2130903238, R.mipmap.tianmao);
        assertEquals(2130903220, R.mipmap.taobao);
        assertEquals(2130903218, R.mipmap.tb);
        assertEquals(2130903236, R.mipmap.tm);
        assertEquals(2130903042, R.mipmap.red);
        assertEquals(2130903243, R.mipmap.nq_title_icon);
        // The web view must have loaded the detail page for this item id.
        assertEquals("http://api.coupon.example/h5/detail/index.html?item_id=" + MASK,
                shadowOf((WebView) d.findViewById(R.id.commodity_web)).getLastLoadedUrl());
        // the countdown to the deadline (3 days) ticks each second
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("02", ((TextView) d.findViewById(R.id.time_day)).getText().toString());
        assertEquals("23", ((TextView) d.findViewById(R.id.time_hour)).getText().toString());

        // the same category first; 39 recommendations in pages of 10, each loaded at the bottom
        assertEquals(1, list.getChildAdapterPosition(row(list, "哑光丝绒口红")));
        // Each pass scrolls to the last row, drags 150 px up to reach the bottom, and waits for
        // count + 1 rows; the last step adds only 9 because 39 = 10 + 10 + 10 + 9.
        for (final int count : new int[] {21, 31, 40}) {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            AppDriver.idle(100);
            AppDriver.drag(list, list.getHeight() / 2f, list.getHeight() / 2f - 150);
            AppDriver.waitUntil("page of " + count, new Callable<Boolean>() {
                public Boolean call() {
                    return list.getAdapter().getItemCount() == count + 1;
                }
            });
        }
        // the last page shows as it comes, then the end of the list
        AppDriver.idle(100);
        // The leading character is the object-replacement character that the ImageSpan sits on,
        // followed by the title.
        assertTrue(AppDriver.texts(list).contains("￼ 百褶半身长裙"));
        list.scrollToPosition(40);
        AppDriver.idle(100);
        // Position 40 is the end row, which shows the end-of-list text.
        assertTrue(AppDriver.texts(list).contains("我是有底线的"));
        // a recommendation opens its own detail
        AppDriver.tap(row(list, "硅胶锅铲套装"));
        // The tap only sends an intent; it is checked for the recommendation's own item id.
        assertEquals("580036", AppDriver.nextIntent().getStringExtra("item_id"));
    }

    @Test
    public void leavingTheDetailStopsItsCountdown() {
        CommodityDetailsActivity d = detail(MASK);
        loaded(d);
        TextView second = (TextView) d.findViewById(R.id.time_second);
        // Back is pressed, then two seconds of main-looper time pass; the seconds field must not
        // change, so the countdown must have stopped when the screen was left.
        d.findViewById(R.id.commodity_back).performClick();
        AppDriver.idle(0);
        String shown = second.getText().toString();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(shown, second.getText().toString());
    }

    @Test
    public void anUnknownCommodityShowsTheEmptyView() {
        CommodityDetailsActivity d = detail("123");
        // Item 123 is unknown to the backend, so only the empty view may show, with the error and
        // loading views gone.
        AppDriver.waitUntil("the answer", visible(d, R.id.layout_empty));
        assertEquals(View.GONE, d.findViewById(R.id.layout_error).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.layout_loading).getVisibility());
    }

    @Test
    public void buyingOpensTheShopWithOrWithoutTheCouponAndCountsIt() {
        CommodityDetailsActivity d = detail(MASK);
        loaded(d);
        // Statistics are counted from the current size, so only this test's three buy events are
        // counted.
        int before = Backend.statistics().size();
        d.findViewById(R.id.details_btn).performClick();
        assertEquals("http://item.example/quan?item_id=" + MASK, AppDriver.nextIntent().getDataString());
        d.findViewById(R.id.dontquan_details_btn).performClick();
        assertEquals("http://item.example/item?item_id=" + MASK, AppDriver.nextIntent().getDataString());
        // In this detail, after the two buy buttons, the coupon tile opens the plain item page; in
        // the fresh detail below it opens the coupon page.
        d.findViewById(R.id.Commodity_Coupons).performClick();
        assertEquals("http://item.example/item?item_id=" + MASK, AppDriver.nextIntent().getDataString());
        waitForStatistics(before + 3);
        // Entry before + 2 is the third event, the tile's; the wait uses >=, so extra events later
        // on do not break this index.
        Map<String, String> last = Backend.statistics().get(before + 2);
        assertEquals("2", last.get("type"));
        assertEquals(MASK, last.get("article_id"));

        // the coupon tile alone opens the coupon
        d = detail(MASK);
        loaded(d);
        d.findViewById(R.id.Commodity_Coupons).performClick();
        assertEquals("http://item.example/quan?item_id=" + MASK, AppDriver.nextIntent().getDataString());
    }

    @Test
    public void collectingAsksForLoginThenCollectsAndUncollects() {
        AppDriver.startBackend();
        CommodityDetailsActivity d = detail(MASK);
        loaded(d);
        // When no one is logged in, collecting sends the user to SplashActivity with the login
        // extra, which leads on to LoginActivity with type 2.
        d.findViewById(R.id.commodity_Collection).performClick();
        Intent splash = AppDriver.nextIntent();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertEquals("login", splash.getStringExtra("login"));
        AppDriver.start(splash);
        assertEquals(2, AppDriver.next(LoginActivity.class).getIntent().getIntExtra("type", 0));

        AppDriver.login("13970000001");
        d = detail(MASK);
        loaded(d);
        final ImageView star = (ImageView) d.findViewById(R.id.commodity_Collection_img);
        d.findViewById(R.id.commodity_Collection).performClick();
        AppDriver.waitUntil("collected", shows(star, R.mipmap.collection_red));
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        // the server keeps it
        final ImageView star2 = (ImageView) loaded(detail(MASK)).getRootView().findViewById(R.id.commodity_Collection_img);
        assertEquals(R.mipmap.collection_red, shadowOf(star2.getDrawable()).getCreatedFromResId());
        // The first detail is used again to uncollect, and another fresh detail then confirms the
        // server dropped it.
        d.findViewById(R.id.commodity_Collection).performClick();
        AppDriver.waitUntil("uncollected", shows(star, R.mipmap.collection));
        assertEquals("取消收藏", ShadowToast.getTextOfLatestToast());
        assertEquals(R.mipmap.collection, shadowOf(((ImageView) loaded(detail(MASK)).getRootView()
                .findViewById(R.id.commodity_Collection_img)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void sharingCompletesTheShareTask() throws Exception {
        AppDriver.login("13970000002");
        // The freshly logged-in user's share task starts at 0 (to do).
        assertEquals(0, shareTaskStatus());
        CommodityDetailsActivity d = detail(MASK);
        loaded(d);
        d.findViewById(R.id.commodity_share).performClick();
        AppDriver.waitUntil("the share task done", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return shareTaskStatus() == 1;
            }
        });
    }

    @Test
    public void favouritesListTheCollectedAndDropTheRemovedAtOnce() {
        AppDriver.login("13970000003");
        TabHost tabs = (TabHost) AppDriver.launch().findViewById(android.R.id.tabhost);
        tabs.setCurrentTab(4);
        AppDriver.idle(500);
        tabs.getRootView().findViewById(R.id.mine_my_favorite).performClick();
        Intent intent = AppDriver.nextIntent();
        // The favourites screen is built from the intent the Mine tab sent and kept in a
        // controller, so the test can pause and resume it around other screens.
        ActivityController<MyFavoriteActivity> controller = Robolectric.buildActivity(MyFavoriteActivity.class, intent).setup();
        MyFavoriteActivity favourites = controller.get();
        assertEquals("我的收藏", ((TextView) favourites.findViewById(R.id.title_bar_name)).getText().toString());
        AppDriver.waitUntil("the empty hint", visible(favourites, R.id.my_favorite_empty_view));

        // The favourites screen is paused while two items are collected in separate detail
        // screens; after the resume it must show them without a manual refresh.
        controller.pause();
        for (String item : new String[] {"580001", MASK}) {
            CommodityDetailsActivity d = detail(item);
            loaded(d);
            d.findViewById(R.id.commodity_Collection).performClick();
            AppDriver.waitUntil("collected", shows((ImageView) d.findViewById(R.id.commodity_Collection_img), R.mipmap.collection_red));
        }
        controller.resume();
        final RecyclerView list = (RecyclerView) favourites.findViewById(R.id.my_favorite_list);
        AppDriver.waitUntil("two favourites", new Callable<Boolean>() {
            public Boolean call() {
                return AppDriver.texts(list).contains("没有更多数据");
            }
        });
        assertEquals(View.GONE, favourites.findViewById(R.id.my_favorite_empty_view).getVisibility());
        // Three rows: the two favourites and the end row whose text the wait looked for.
        assertEquals(3, list.getAdapter().getItemCount());
        // The item collected last is listed first.
        assertTrue(AppDriver.texts(list.getChildAt(0)).toString().contains("补水保湿面膜10片"));

        // the newest opens its detail; uncollected there, it is gone on the way back
        list.getChildAt(0).performClick();
        Intent open = AppDriver.nextIntent();
        assertEquals(MASK, open.getStringExtra("item_id"));
        controller.pause();
        // The favourites screen is paused again while the opened detail uncollects the item, and
        // on resume it must drop to one favourite plus the end row.
        CommodityDetailsActivity d = (CommodityDetailsActivity) AppDriver.start(open);
        loaded(d);
        d.findViewById(R.id.commodity_Collection).performClick();
        AppDriver.waitUntil("uncollected", shows((ImageView) d.findViewById(R.id.commodity_Collection_img), R.mipmap.collection));
        controller.resume();
        AppDriver.waitUntil("one favourite", new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getItemCount() == 2 && AppDriver.texts(list).contains("没有更多数据");
            }
        });
        assertTrue(AppDriver.texts(list.getChildAt(0)).toString().contains("碎花雪纺连衣裙"));
    }

    @Test
    public void theCartOpensTheShopCart() {
        MainActivity main = AppDriver.launch();
        // The cart button starts ShoppingCartActivity, which must hand off to an ACTION_VIEW
        // intent and finish itself.
        main.findViewById(R.id.news_zq).performClick();
        Intent cart = AppDriver.nextIntent();
        assertEquals(ShoppingCartActivity.class.getName(), cart.getComponent().getClassName());
        Activity shown = AppDriver.start(cart);
        assertEquals(Intent.ACTION_VIEW, AppDriver.nextIntent().getAction());
        assertTrue(shown.isFinishing());
    }

    private static CommodityDetailsActivity detail(String itemId) {
        // Every call starts the backend before building the intent, so a test can open several
        // details in a row; "tag" is always "all".
        AppDriver.startBackend();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommodityDetailsActivity.class);
        intent.putExtra("item_id", itemId);
        intent.putExtra("tag", "all");
        return (CommodityDetailsActivity) AppDriver.start(intent);
    }

    /** Waits for the detail and its first page of recommendations; returns the list. */
    private static RecyclerView loaded(final CommodityDetailsActivity d) {
        final RecyclerView list = (RecyclerView) d.findViewById(R.id.commodity_list);
        AppDriver.waitUntil("the detail", new Callable<Boolean>() {
            public Boolean call() {
                // The screen counts as loaded only once the loading view is GONE and the list has
                // more rows than the first.
                return d.findViewById(R.id.layout_loading).getVisibility() == View.GONE && list.getAdapter() != null
                        && list.getAdapter().getItemCount() > 1;
            }
        });
        return list;
    }

    private static View row(RecyclerView list, String text) {
        // The list is scrolled one position at a time with a 50 ms idle, and only each visible
        // row's first text is matched; the returned child view is valid only until the list
        // scrolls again.
        for (int p = 0; p < list.getAdapter().getItemCount(); p++) {
            list.scrollToPosition(p);
            AppDriver.idle(50);
            for (int i = 0; i < list.getChildCount(); i++) {
                List<String> texts = AppDriver.texts(list.getChildAt(i));
                if (!texts.isEmpty() && texts.get(0).contains(text)) {
                    return list.getChildAt(i);
                }
            }
        }
        throw new AssertionError(text + " not in the list");
    }

    private static Callable<Boolean> visible(final Activity a, final int id) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return a.findViewById(id).getVisibility() == View.VISIBLE;
            }
        };
    }

    private static Callable<Boolean> shows(final ImageView image, final int mipmap) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // A drawable not made from a resource records -1, so only the named mipmap ends
                // the wait.
                return shadowOf(image.getDrawable()).getCreatedFromResId() == mipmap;
            }
        };
    }

    private static void waitForStatistics(final int count) {
        AppDriver.waitUntil(count + " statistics", new Callable<Boolean>() {
            public Boolean call() {
                // The check uses >= so that events sent after the awaited ones still end the wait.
                return Backend.statistics().size() >= count;
            }
        });
    }

    /** The share task's status on the server (0 to do, 1 done), as the task list gives it. */
    private static int shareTaskStatus() throws Exception {
        // The status is read straight from the backend with the stored token, bypassing the app's
        // own screens.
        Request request = new Request.Builder().url("http://backend.example/jinbi/getShowQuanStatus")
                .header("X-Auth-Token", AppPrefs.getToken()).build();
        String json = new OkHttpClient().newCall(request).execute().body().string();
        // execute() is synchronous; the answer's status field is 0 while the task is to do and 1
        // once done.
        return new org.json.JSONObject(json).getInt("status");
    }
}
