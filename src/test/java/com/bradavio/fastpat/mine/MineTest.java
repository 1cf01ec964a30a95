/*
 * Drives the Mine tab and the screens it opens under Robolectric. Each test logs in with its own
 * phone number and seeds gold, an Alipay account or withdrawals through the app's own JinbiApi
 * calls. It then launches MainActivity and checks texts, started intents, toasts and what Backend
 * recorded. The helpers share one pattern: act on the main thread, then let AppDriver.waitUntil
 * poll a Callable from shows, count or toast until the asynchronous answer lands. In every
 * assertion, 10000 gold shows as 1元 truncated to cents, so 12345 gold shows as 1.23元.
 * Backend.fault gives a URL part a canned answer until Backend.clearFaults.
 */
package com.bradavio.fastpat.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.bradavio.fastpat.AppDriver;
import com.bradavio.fastpat.R;
import com.bradavio.fastpat.activity.BrowseIncomeActivity;
import com.bradavio.fastpat.activity.CampaignWebActivity;
import com.bradavio.fastpat.activity.FeedBackActivity;
import com.bradavio.fastpat.activity.IncomeBalanceActivity;
import com.bradavio.fastpat.activity.LoginActivity;
import com.bradavio.fastpat.activity.MainActivity;
import com.bradavio.fastpat.activity.ShopChangeActivity;
import com.bradavio.fastpat.activity.SplashActivity;
import com.bradavio.fastpat.activity.WebActivity;
import com.bradavio.fastpat.api.JinbiApi;
import com.bradavio.fastpat.manager.SharePreferenceManager;
import com.bradavio.fastpat.model.GoldCommitInfo;
import com.bradavio.fastpat.utils.AppPrefs;
import com.bradavio.fastpat.utils.JsonUtils;
import com.donkingliang.imageselector.utils.PickPhotoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import backend.Backend;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Mine tab: the account summary, the WeChat profile, its links and the screens behind them. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {

    @Test
    public void summaryShowsGoldAndUserOnResumeAndPullAndLinksOpenTheirScreens() {
        AppDriver.login("13911000001");
        // Category 2 is ad gold, so today's gold and the total both start at 12345.
        credit(2, 12345);
        MainActivity main = AppDriver.launch();
        final View mine = mineTab(main);
        // The summary loads asynchronously after the tab resumes, so the test waits for it before
        // reading the other fields.
        AppDriver.waitUntil("the summary", shows(mine, R.id.mine_all_gold, "12345"));
        assertEquals("12345", text(mine, R.id.mine_today_gold));
        assertEquals("1.23元", text(mine, R.id.mine_all_money));
        String code = SharePreferenceManager.INSTANCE.getString("inviteCode");
        // Before any WeChat binding, the shown name is the fixed prefix followed by the invite
        // code that was stored in preferences.
        AppDriver.waitUntil("the user", shows(mine, R.id.user_show_name, "券友" + code));
        // The account number hides the middle four digits of the phone number.
        assertEquals("139****0001", text(mine, R.id.user_account_number));
        // The summary is also stored in preferences, both the total and the serialized user.
        assertEquals("12345", SharePreferenceManager.INSTANCE.getString("allGold"));
        assertTrue(SharePreferenceManager.INSTANCE.getString("user").contains(code));

        // Adds 10000 more on the server. Only a refresh can show the new total of 22345, which
        // displays as 2.23元.
        credit(2, 10000);
        // Taking the request count before the pull lets the later check see that the pull made at
        // least one new request to that address.
        int tls = Backend.count("https://backend.example/jinbi/userCoinNum");
        pull((SwipeRefreshLayout) mine.findViewById(R.id.mine_refresh_layout));
        AppDriver.waitUntil("the new total", shows(mine, R.id.mine_all_gold, "22345"));
        assertEquals("2.23元", text(mine, R.id.mine_all_money));
        // the token went over TLS
        assertTrue(Backend.count("https://backend.example/jinbi/userCoinNum") > tls);

        // Each open(...) taps one link and reads the class and one extra of the intent it started.
        // Here the settings icon and the avatar lead to the same screen.
        assertEquals("UserInfoActivity 用户信息", open(mine, R.id.mine_set, "title"));
        assertEquals("UserInfoActivity 用户信息", open(mine, R.id.user_image, "title"));
        assertEquals("ShopChangeActivity 提现", open(mine, R.id.mine_shop_change, "title"));
        // The balance and total-gold links pass is_today 0, and only the today-gold link passes 1.
        assertEquals("IncomeBalanceActivity 0", open(mine, R.id.mine_account_balance, "is_today"));
        assertEquals("IncomeBalanceActivity 0", open(mine, R.id.mine_all_gold_info, "is_today"));
        assertEquals("IncomeBalanceActivity 1", open(mine, R.id.mine_today_gold_info, "is_today"));
        assertEquals("TakeApprenticeActivity 邀请收徒", open(mine, R.id.mine_invite_apprentice, "title"));
        assertEquals("MyFavoriteActivity 我的收藏", open(mine, R.id.mine_my_favorite, "title"));
        assertEquals("WebActivity http://apiv2.shop.example/h5_shop/comprob/index.html", open(mine, R.id.mine_normal_question, "url"));
        // FeedBackActivity gets no title extra, so the concatenation prints null.
        assertEquals("FeedBackActivity null", open(mine, R.id.mine_custom_service, "title"));
    }

    @Test
    public void weChatBindingUploadsTheProfileAndTheMineTabShowsIt() {
        AppDriver.login("13911000002");
        MainActivity main = AppDriver.launch();
        final View mine = mineTab(main);
        AppDriver.waitUntil("the user", new Callable<Boolean>() {
            public Boolean call() {
                // Waits until the default name is shown, so that the later change to the WeChat
                // name can only come from the binding.
                return text(mine, R.id.user_show_name).startsWith("券友");
            }
        });
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
        tapTask(main, "绑定微信");
        AppDriver.waitUntil("the WeChat name", new Callable<Boolean>() {
            public Boolean call() {
                return text(mine, R.id.user_show_name).startsWith("用户");
            }
        });
    }

    @Test
    public void incomeListPagesToItsEndAndABrowseRowOpensTheBrowseIncome() {
        AppDriver.login("13911000003");
        MainActivity main = AppDriver.launch();
        View mine = mineTab(main);
        mine.findViewById(R.id.mine_today_gold_info).performClick();
        IncomeBalanceActivity income = AppDriver.next(IncomeBalanceActivity.class);
        assertEquals("收益明细", text(income.getWindow().getDecorView(), R.id.title_bar_name));
        final View empty = income.findViewById(R.id.income_balance_empty_view);
        AppDriver.waitUntil("the empty hint", new Callable<Boolean>() {
            public Boolean call() {
                return empty.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("今日还没有收益噢", text(empty, R.id.empty_view_txt));

        // One browse credit, then twenty ad credits of 100 to 119. That makes 21 income rows,
        // listed newest first.
        credit(1, 10);
        for (int i = 0; i < 20; i++) {
            credit(2, 100 + i);
        }
        pull((SwipeRefreshLayout) income.findViewById(R.id.income_balance_refresh));
        final RecyclerView list = (RecyclerView) income.findViewById(R.id.income_balance_list);
        // The first page holds twenty rows plus the footer, so the browse credit is not yet
        // loaded.
        AppDriver.waitUntil("the first page", count(list, 21));
        // The newest row is the last ad credit, +119.
        assertEquals("[广告收益, +119金币]", withoutTime(list.getChildAt(0)));
        list.scrollToPosition(20);
        AppDriver.idle(0);
        // Reaching row 20 loads the last row: 21 incomes plus the footer make 22.
        AppDriver.waitUntil("the end", count(list, 22));
        list.scrollToPosition(21);
        AppDriver.idle(0);
        assertEquals("我是有底线的", text(list, R.id.load_more_txt));
        // Position 20 is the oldest income, the single browse credit of 10.
        View browse = list.findViewHolderForAdapterPosition(20).itemView;
        assertEquals("[浏览收益, +10金币]", withoutTime(browse));

        browse.performClick();
        BrowseIncomeActivity browseIncome = AppDriver.next(BrowseIncomeActivity.class);
        final View page = browseIncome.getWindow().getDecorView();
        assertEquals("浏览收益", text(page, R.id.title_bar_name));
        // Today's browse line reads 30 seconds and 10 gold; yesterday's stays at zero.
        AppDriver.waitUntil("today's browse income", shows(page, R.id.browse_income_today, "浏览0分30秒，获得10金币"));
        assertEquals("浏览0分0秒，获得0金币", text(page, R.id.browse_income_yesterday));
        // Opening the browse income screen is counted once in preferences.
        assertEquals(1, SharePreferenceManager.INSTANCE.getInt("browseCount"));
    }

    @Test
    public void aServerErrorPageEndsTheIncomeRefresh() {
        AppDriver.login("13911000010");
        mineTab(AppDriver.launch()).findViewById(R.id.mine_today_gold_info).performClick();
        final IncomeBalanceActivity income = AppDriver.next(IncomeBalanceActivity.class);
        AppDriver.waitUntil("the first load", new Callable<Boolean>() {
            public Boolean call() {
                return income.findViewById(R.id.income_balance_empty_view).getVisibility() == View.VISIBLE;
            }
        });
        // A 502 with an HTML body replaces the income list answer. The pull must still stop the
        // spinner instead of leaving the refresh running.
        Backend.fault("/jinbi/getIncomeList", 502, "<html>Bad Gateway</html>");
        final SwipeRefreshLayout refresh = (SwipeRefreshLayout) income.findViewById(R.id.income_balance_refresh);
        pull(refresh);
        AppDriver.waitUntil("the refresh to end", new Callable<Boolean>() {
            public Boolean call() {
                return !refresh.isRefreshing();
            }
        });
    }

    @Test
    public void withdrawExchangesGoldForCashAndTheOrdersListIt() {
        AppDriver.login("13911000004");
        // 25000 gold is 2.50元.
        credit(2, 25000);
        MainActivity main = AppDriver.launch();
        View mine = mineTab(main);
        AppDriver.waitUntil("the summary", shows(mine, R.id.mine_all_gold, "25000"));
        mine.findViewById(R.id.mine_shop_change).performClick();
        ShopChangeActivity change = AppDriver.next(ShopChangeActivity.class);
        assertEquals("2.50元", text(change.getWindow().getDecorView(), R.id.shop_change_balance));
        assertEquals("提现", text(change.getWindow().getDecorView(), R.id.title_bar_name));

        // With no Alipay account set, the withdrawal is refused before the balance is checked.
        assertEquals("请先设置支付宝账户", withdraw(change, "2"));
        call(new Api() {
            public void call(Callback back) {
                JinbiApi.alipayAccount("{\"alipay_id\":\"pay@example.com\",\"alipay_name\":\"张三\"}", back);
            }
        });
        // 3元 needs 30000 gold, more than the 25000 held.
        assertEquals("金币不足", withdraw(change, "3"));
        // 2元 costs 20000 gold, leaving 5000, which shows as 0.50元. A successful request closes the
        // screen.
        assertEquals("提现申请已提交", withdraw(change, "2"));
        assertTrue(change.isFinishing());
        // mineTab returned the SwipeRefreshLayout itself, so it can be pulled directly.
        pull((SwipeRefreshLayout) mine);
        AppDriver.waitUntil("the new balance", shows(mine, R.id.mine_all_gold, "5000"));
        assertEquals("0.50元", text(mine, R.id.mine_all_money));

        mine.findViewById(R.id.mine_shop_change).performClick();
        ShopChangeActivity again = AppDriver.next(ShopChangeActivity.class);
        ViewPager pager = (ViewPager) again.findViewById(R.id.shop_change_pager);
        // The pager has two tabs, and the new order must appear in both of them.
        assertEquals("[正在处理, 全部订单]", AppDriver.texts(again.findViewById(R.id.shop_change_tabs)).toString());
        for (int tab = 0; tab < 2; tab++) {
            pager.setCurrentItem(tab);
            final RecyclerView orders = (RecyclerView) ((ViewGroup) pager.getChildAt(tab)).findViewById(R.id.recycle_list);
            AppDriver.waitUntil("the order", new Callable<Boolean>() {
                public Boolean call() {
                    return AppDriver.texts(orders).contains("提现到支付宝 pay@example.com");
                }
            });
            // The order row shows its state, target, gold spent, amount in yuan and gold again,
            // with its timestamp stripped.
            assertEquals("[正在处理, 提现到支付宝 pay@example.com, 20000, ￥2, 20000金币]", withoutTime(orders.getChildAt(0)));
        }
    }

    @Test
    public void ordersListTheWithdrawalsAndPageToTheirEnd() {
        AppDriver.login("13911000006");
        // 110000 gold is enough for eleven 1元 withdrawals.
        credit(2, 110000);
        call(new Api() {
            public void call(Callback back) {
                JinbiApi.alipayAccount("{\"alipay_id\":\"pay6@example.com\",\"alipay_name\":\"李四\"}", back);
            }
        });
        for (int i = 1; i <= 11; i++) {
            call(new Api() {
                public void call(Callback back) {
                    JinbiApi.coinExchange("{\"money\":\"1\"}", back);
                }
            });
        }
        MainActivity main = AppDriver.launch();
        mineTab(main).findViewById(R.id.mine_shop_change).performClick();
        ShopChangeActivity change = AppDriver.next(ShopChangeActivity.class);
        ViewPager pager = (ViewPager) change.findViewById(R.id.shop_change_pager);
        final RecyclerView processing = (RecyclerView) ((ViewGroup) pager.getChildAt(0)).findViewById(R.id.recycle_list);
        final RecyclerView all = (RecyclerView) ((ViewGroup) pager.getChildAt(1)).findViewById(R.id.recycle_list);
        AppDriver.waitUntil("the first pages", new Callable<Boolean>() {
            public Boolean call() {
                // Each tab's first page is ten orders plus the footer; the eleventh order is on
                // page two.
                return processing.getAdapter().getItemCount() == 11 && all.getAdapter().getItemCount() == 11;
            }
        });
        // at the bottom, a step up and back before the next page comes asks for it once
        processing.scrollBy(0, 10000);
        processing.scrollBy(0, -5);
        processing.scrollBy(0, 5);
        // Brings the footer into layout so that footer(...) can read its text.
        processing.scrollToPosition(10);
        AppDriver.waitUntil("the second page to the end", new Callable<Boolean>() {
            public Boolean call() {
                return "没有更多数据".equals(footer(processing));
            }
        });
        // All eleven orders plus the footer, with no duplicated page.
        assertEquals(12, processing.getAdapter().getItemCount());

        // past the end the bottom asks for nothing; the other tab's list, not at its end, still pages
        int asked = Backend.count("getUserUntreatedBill");
        processing.scrollBy(0, -5);
        processing.scrollBy(0, 5);
        // a failed next page is asked for again, not the first page
        int tries = Backend.count("getUserAllBill");
        // Dropped connection for the all-orders list's next page.
        Backend.fault("getUserAllBill", 0, "");
        all.scrollBy(0, 10000);
        // The all-orders list's parent is its SwipeRefreshLayout. The failure is handled once a
        // request was made and its spinner is off.
        AppDriver.waitUntil("the failure", () -> Backend.count("getUserAllBill") > tries && !((SwipeRefreshLayout) all.getParent()).isRefreshing());
        AppDriver.idle(300);
        Backend.clearFaults();
        all.scrollBy(0, -5);
        all.scrollBy(0, 5);
        // Twelve means the second page was appended. A reload of the first page would leave
        // eleven.
        AppDriver.waitUntil("the second page of all", () -> all.getAdapter().getItemCount() == 12);
        assertEquals(asked, Backend.count("getUserUntreatedBill"));

        // a pull empties the list at once: a scroll before the first page comes reads no old row
        pull((SwipeRefreshLayout) processing.getParent());
        // Scrolls at once, before the first page arrives, while the emptied list must not read an
        // old row.
        processing.scrollBy(0, -10000);
        AppDriver.waitUntil("the first page again", () -> processing.getAdapter().getItemCount() == 11);
    }

    @Test
    public void feedbackUploadsTheTextAndThePickedPhoto() throws IOException {
        AppDriver.login("13911000005");
        MainActivity main = AppDriver.launch();
        mineTab(main).findViewById(R.id.mine_custom_service).performClick();
        FeedBackActivity feedback = AppDriver.next(FeedBackActivity.class);
        assertEquals("意见反馈", text(feedback.getWindow().getDecorView(), R.id.title_bar_name));
        // Backends may already hold feedback from other tests, so the entry sent here is found at
        // this index.
        int before = Backend.feedbacks().size();

        feedback.findViewById(R.id.feedback_commit).performClick();
        // Sending with empty content is refused with a toast and nothing is sent.
        AppDriver.waitUntil("the refusal", toast("请填写反馈内容"));

        feedback.findViewById(R.id.feedback_add_image).performClick();
        Intent pick = shadowOf(feedback).getNextStartedActivityForResult().intent;
        assertEquals(PickPhotoActivity.class.getName(), pick.getComponent().getClassName());
        File photo = new File(feedback.getCacheDir(), "shot.png");
        // Only a file at this path is needed; its three bytes stand for the photo.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[] {1, 2, 3});
        }
        ArrayList<String> paths = new ArrayList<>();
        paths.add(photo.getPath());
        // Delivers the picker's result as the picker would, with the list of paths under
        // select_result.
        shadowOf(feedback).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths));
        // One picked photo makes the image row hold two children.
        assertEquals(2, ((ViewGroup) feedback.findViewById(R.id.feedback_images)).getChildCount());

        ((EditText) feedback.findViewById(R.id.feedback_content)).setText("领券后打不开淘宝");
        ((EditText) feedback.findViewById(R.id.feedback_contact)).setText("13911000005");
        feedback.findViewById(R.id.feedback_commit).performClick();
        AppDriver.waitUntil("the thanks", toast("反馈已提交，感谢您的支持"));
        assertTrue(feedback.isFinishing());
        Map<String, Object> sent = Backend.feedbacks().get(before);
        // The sent entry holds the content, the contact and an image count of 1.
        assertEquals("领券后打不开淘宝 13911000005 1", sent.get("content") + " " + sent.get("contact") + " " + sent.get("images"));
    }

    @Test
    public void webPageShowsTheTimerOnlyForActivityPagesHidesTheBarForWithheadAndGoesBack() {
        AppDriver.login("13911000007");
        MainActivity main = AppDriver.launch();
        mineTab(main).findViewById(R.id.mine_normal_question).performClick();
        WebActivity faq = AppDriver.next(WebActivity.class);
        WebView web = (WebView) faq.findViewById(R.id.my_message_web);
        assertEquals("http://apiv2.shop.example/h5_shop/comprob/index.html", shadowOf(web).getLastLoadedUrl());
        // The FAQ page shows its title and a 关闭 button on the right.
        assertEquals("常见问题 关闭", text(faq.getWindow().getDecorView(), R.id.title_bar_name) + " " + text(faq.getWindow().getDecorView(), R.id.title_bar_right));
        ProgressBar timer = (ProgressBar) faq.findViewById(R.id.donut_progress);
        int at = timer.getProgress();
        // Three simulated seconds pass on the main looper. The timer stays hidden and its progress
        // must not move.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, faq.findViewById(R.id.gold_timer).getVisibility());
        assertEquals(at, timer.getProgress());

        // a page whose address asks for it (withhead) brings its own head
        WebViewClient client = shadowOf(web).getWebViewClient();
        View bar = faq.findViewById(R.id.my_message_title_bar);
        // An address carrying withhead=1 hides the app's title bar; a plain address shows it
        // again.
        client.onPageFinished(web, "http://apiv2.shop.example/h5_shop/comprob/list.html?withhead=1");
        assertEquals(View.GONE, bar.getVisibility());
        client.onPageFinished(web, "http://apiv2.shop.example/h5_shop/comprob/index.html");
        assertEquals(View.VISIBLE, bar.getVisibility());
        // back goes through the page's history first, then leaves
        shadowOf(web).pushEntryToHistory("http://apiv2.shop.example/h5_shop/comprob/index.html");
        shadowOf(web).pushEntryToHistory("http://apiv2.shop.example/h5_shop/comprob/list.html");
        faq.findViewById(R.id.title_bar_back_image).performClick();
        // The first back tap goes one step back in the web view's history, and the screen stays
        // open.
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(faq.isFinishing());
        faq.findViewById(R.id.title_bar_back_image).performClick();
        // Once there is no more history, back finishes the screen.
        assertTrue(faq.isFinishing());

        // an activity page (the home feed's) runs the gold timer while it is read; 关闭 leaves
        WebActivity activity = (WebActivity) AppDriver.start(new Intent(main, WebActivity.class)
                .putExtra("title", "新人专享").putExtra("url", "http://api.coupon.example/h5/free/index.html").putExtra("type", "activity"));
        timer = (ProgressBar) activity.findViewById(R.id.donut_progress);
        at = timer.getProgress();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gold_timer).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // With type activity the timer is shown and gains one per second: 3 seconds add 3.
        assertEquals(at + 3, timer.getProgress());
        activity.findViewById(R.id.title_bar_right).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void questionnaireCarriesTheTokenAndItsSubmitClosesThePage() {
        AppDriver.login("13911000008");
        MainActivity main = AppDriver.launch();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
        tapTask(main, "填写问卷调查");
        WebActivity survey = AppDriver.next(WebActivity.class);
        WebView web = (WebView) survey.findViewById(R.id.my_message_web);
        // The questionnaire address carries the stored token as a query parameter.
        String url = "http://api.example/h5_sqsc/wenjuan/index.html?token=" + AppPrefs.getToken();
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        // the page's 提交 link
        shadowOf(web).performSuccessfulPageLoadClientCallbacks();
        // Loading the page's #submit address shows the toast, closes the screen and stores the
        // questionnaire flag.
        web.loadUrl(url + "#submit");
        AppDriver.idle(0);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertTrue(survey.isFinishing());
        assertTrue(AppPrefs.getWenjuanFlag());
    }

    @Test
    public void campaignPageLogsInThroughTheSplashAndGoesBackToTheMainScreen() {
        AppDriver.login("13911000009");
        String url = "http://api.coupon.example/h5/free/index.html";
        ActivityController<CampaignWebActivity> controller = Robolectric.buildActivity(CampaignWebActivity.class,
                new Intent().putExtra("title", "新人专享红包").putExtra("url", url)).setup();
        CampaignWebActivity campaign = controller.get();
        WebView web = (WebView) campaign.findViewById(R.id.my_message_web);
        assertEquals(url + "?token=" + AppPrefs.getToken(), shadowOf(web).getLastLoadedUrl());
        // no gold timer on a campaign page
        assertEquals(View.GONE, campaign.findViewById(R.id.gold_timer).getVisibility());

        // the page asks for a login: the user logs in again and comes back to it
        shadowOf(web).performSuccessfulPageLoadClientCallbacks();
        // The ?login=1 address clears the stored token, and the splash then the login screen
        // follow once the page is paused.
        web.loadUrl(url + "?login=1");
        AppDriver.idle(0);
        assertEquals("", AppPrefs.getToken());
        controller.pause();
        AppDriver.next(SplashActivity.class);
        final LoginActivity login = AppDriver.next(LoginActivity.class);
        ((EditText) login.findViewById(R.id.login_phone)).setText("13911000009");
        login.findViewById(R.id.login_time).performClick();
        AppDriver.waitUntil("the SMS code", new Callable<Boolean>() {
            public Boolean call() {
                // Backend keeps the SMS code it issued, which the test reads to fill in the form.
                return Backend.smsCode("13911000009") != null;
            }
        });
        ((EditText) login.findViewById(R.id.login_yzm)).setText(Backend.smsCode("13911000009"));
        login.findViewById(R.id.login_btn).performClick();
        AppDriver.waitUntil("the login", new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing();
            }
        });
        controller.resume();
        AppDriver.idle(0);
        // After the login the page is reloaded with the new token and is_finish=1 added.
        assertEquals(url + "?token=" + AppPrefs.getToken() + "&is_finish=1", shadowOf(web).getLastLoadedUrl());

        // the page's 返回 link
        web.loadUrl(url + "#back");
        AppDriver.idle(0);
        assertEquals(MainActivity.class.getName(), AppDriver.nextIntent().getComponent().getClassName());
        assertTrue(campaign.isFinishing());
    }

    // ---- helpers ----

    /** Taps the button of the task center row with this title. */
    static void tapTask(MainActivity main, final String title) {
        final RecyclerView tasks = (RecyclerView) main.findViewById(R.id.task_center_task);
        AppDriver.waitUntil("the task list", new Callable<Boolean>() {
            public Boolean call() {
                // The task list fills asynchronously. AppDriver.row cannot find a title before
                // rows exist.
                return tasks.getAdapter().getItemCount() > 0;
            }
        });
        AppDriver.row(tasks, title).findViewById(R.id.task_list_item_details_btn).performClick();
    }

    interface Api {
        void call(Callback back);
    }

    /** Calls the app's API and waits for the answer. */
    static void call(Api api) {
        // Both success and failure count down. Only an answer that takes longer than 10 seconds
        // fails the assertion.
        final CountDownLatch done = new CountDownLatch(1);
        api.call(new Callback() {
            public void onFailure(Call c, IOException e) {
                done.countDown();
            }

            public void onResponse(Call c, Response r) throws IOException {
                // The body is read in full before the latch is released, so the server finished
                // the call before the test goes on.
                r.body().string();
                done.countDown();
            }
        });
        try {
            assertTrue(done.await(10, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Gold for the logged-in user as the app's own gold calls give it (cat 1 browse, 2 ad). */
    static void credit(int cat, int money) {
        // The gold is added through the app's own JinbiApi.coinAdd with a serialized
        // GoldCommitInfo, as the app itself sends it.
        final GoldCommitInfo info = new GoldCommitInfo();
        info.setCat_id(cat);
        info.setMoney(money);
        call(new Api() {
            public void call(Callback back) {
                JinbiApi.coinAdd(JsonUtils.toJson(info), back);
            }
        });
    }

    /**
     * Selects the fifth tab and lets it settle for 300 ms. The returned view is the tab's
     * SwipeRefreshLayout, which tests also pull directly.
     */
    static View mineTab(MainActivity main) {
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(4);
        AppDriver.idle(300);
        return main.findViewById(R.id.mine_refresh_layout);
    }

    static String withdraw(ShopChangeActivity change, String yuan) {
        // Resetting first means a non-null latest toast can only come from this tap.
        ShadowToast.reset();
        ((EditText) change.findViewById(R.id.shop_change_money)).setText(yuan);
        change.findViewById(R.id.shop_change_commit).performClick();
        AppDriver.waitUntil("the answer", new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getLatestToast() != null;
            }
        });
        return ShadowToast.getTextOfLatestToast();
    }

    /** "Class extra" of the screen a tap on the view starts. */
    static String open(View root, int id, String extra) {
        root.findViewById(id).performClick();
        Intent intent = AppDriver.nextIntent();
        // The short class name may start with a package part; the regex keeps the text after the
        // last dot. A missing extra prints null.
        return intent.getComponent().getShortClassName().replaceAll(".*\\.", "") + " " + intent.getStringExtra(extra);
    }

    /** The text of the list's last row (its load-more footer), scrolled into view. */
    static String footer(RecyclerView list) {
        int last = list.getAdapter().getItemCount() - 1;
        list.scrollToPosition(last);
        AppDriver.idle(0);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(last);
        // Returns null while the row is not laid out or has no load_more_txt, so a polling wait
        // just tries again.
        return row == null || row.itemView.findViewById(R.id.load_more_txt) == null ? null : text(row.itemView, R.id.load_more_txt);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String withoutTime(View row) {
        ArrayList<String> texts = new ArrayList<>(AppDriver.texts(row));
        // Drops any text that starts with four digits, a dash, two digits, a dash, two digits and
        // a space, so that assertions don't depend on timestamps.
        texts.removeIf(t -> t.matches("\\d{4}-\\d\\d-\\d\\d .*"));
        return texts.toString();
    }

    static Callable<Boolean> shows(final View root, final int id, final String value) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return value.equals(text(root, id));
            }
        };
    }

    static Callable<Boolean> count(final RecyclerView list, final int n) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getItemCount() == n;
            }
        };
    }

    static Callable<Boolean> toast(final String text) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        };
    }

    /** Pulls the layout down as a user does; Robolectric ends no spinner animation, so the listener is called as its end would. */
    static void pull(SwipeRefreshLayout layout) {
        // Setting refreshing first lets the later isRefreshing waits see the spinner end when the
        // screen finishes its load.
        layout.setRefreshing(true);
        try {
            // Reads the private listener field by name. If the field is absent, the test fails
            // with an AssertionError instead of skipping the refresh.
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
