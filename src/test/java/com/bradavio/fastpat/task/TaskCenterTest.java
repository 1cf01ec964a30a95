/*
 * Drives the task tab end to end under Robolectric against a scripted backend. Each test logs a
 * fresh phone number in and opens tab 3 through taskTab, then taps rows, dialogs and strips and
 * checks what follows: the activities started, the toasts, the preference values and the backend
 * call counts. The shared helpers build on each other: row finds a list child by its task-name
 * text, waitForButton polls AppDriver.waitUntil until that row exists with the wanted button text,
 * and tapTask waits and then clicks. started and AppDriver.nextIntent take the queue of started
 * activities in order, so every test drains the start-up intents before it checks its own. row
 * sees only the list's laid-out children, so a task must be on screen to be found.
 */
package com.bradavio.fastpat.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.bradavio.fastpat.AppDriver;
import com.bradavio.fastpat.R;
import com.bradavio.fastpat.activity.LoginActivity;
import com.bradavio.fastpat.activity.MainActivity;
import com.bradavio.fastpat.activity.OpenRedPacketActivity;
import com.bradavio.fastpat.activity.ShareGoldActivity;
import com.bradavio.fastpat.activity.SignAdActivity;
import com.bradavio.fastpat.activity.SplashActivity;
import com.bradavio.fastpat.activity.TakeApprenticeActivity;
import com.bradavio.fastpat.activity.VideoActivity;
import com.bradavio.fastpat.activity.WebActivity;
import com.bradavio.fastpat.manager.SharePreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalTime;
import java.util.List;
import java.util.concurrent.Callable;

import backend.Backend;

import androidx.test.platform.app.InstrumentationRegistry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The task tab: sign-in, the task list and its actions, submitting tasks, red packets. */
@RunWith(RobolectricTestRunner.class)
public class TaskCenterTest {

    /** Logs in, starts the app and opens the task tab (tab 3), past its cover. */
    static MainActivity taskTab(String phone) {
        // Login has to come before launch: theBannerTheGuideAndTheLoginCover shows that with no
        // login, a click on the cover opens the login screen instead of hiding it.
        AppDriver.login(phone);
        final MainActivity main = AppDriver.launch();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
        // The "晒收入" row is used as the sign that the task list has loaded, before the cover over
        // it is dismissed.
        waitForButton(main, "晒收入", null);
        // Logged in, a click on the cover hides it, and the next line checks this, because every
        // later tap on a row assumes the cover is gone.
        main.findViewById(R.id.task_dialog).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.task_dialog).getVisibility());
        AppDriver.idle(300);
        // nextIntent returns null once the queue is empty, so this drops every intent the start
        // queued and the next started() or nextIntent call sees only the test's own action.
        while (AppDriver.nextIntent() != null) {
            // the intents of the start (none of them the task tab's)
        }
        return main;
    }

    /**
     * Returns the first laid-out row whose name view reads exactly title, or null when none does,
     * including when the row is off screen or the list is still empty.
     */
    static View row(MainActivity main, String title) {
        RecyclerView list = (RecyclerView) main.findViewById(R.id.task_center_task);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Children without a name view give null here and are skipped rather than failing the
            // cast's caller.
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.task_list_item_task_name);
            if (name != null && name.getText().toString().equals(title)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    static void tapTask(MainActivity main, String title) {
        // Waiting first makes sure row returns non-null, and the 100 ms idle after the click lets
        // the work the click posted run before the caller checks its result.
        waitForButton(main, title, null);
        row(main, title).findViewById(R.id.task_list_item_details_btn).performClick();
        AppDriver.idle(100);
    }

    /** Waits until the task is listed and, unless text is null, its button says text. */
    static void waitForButton(final MainActivity main, final String title, final String text) {
        // The label is title and text joined by a space, so a null text shows as "null" in a
        // timeout message.
        AppDriver.waitUntil(title + " " + text, new Callable<Boolean>() {
            public Boolean call() {
                View row = row(main, title);
                // A null text accepts any button text, so the wait ends as soon as the row exists.
                return row != null && (text == null || text.equals(button(row)));
            }
        });
    }

    /**
     * Reads the row's details button, whose text is the task's state, for example "去填写" before it
     * is done and "立即领取" when it is ready to collect.
     */
    static String button(View row) {
        return ((TextView) row.findViewById(R.id.task_list_item_details_btn)).getText().toString();
    }

    /** Waits for a toast (view null) or a TextView to show the text. */
    static void waitForText(final View view, final String text) {
        AppDriver.waitUntil(text, new Callable<Boolean>() {
            public Boolean call() {
                // With no toast yet, getTextOfLatestToast gives null, text.equals(null) is false
                // and the wait goes on, so text must not be null.
                return text.equals(view == null ? ShadowToast.getTextOfLatestToast() : ((TextView) view).getText().toString());
            }
        });
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The next activity the app started, which must be of this type. */
    static Intent started(Class<?> type) {
        // Consumes one queued intent, and if nothing was started the null intent makes
        // getComponent throw, which fails the test.
        Intent intent = AppDriver.nextIntent();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** One time in five the sign-in asks first: confirms it. */
    private static void confirmIfAsked() {
        AppDriver.idle(100);
        // The latest alert dialog may be left over from an earlier step, so it only counts if it
        // is still showing and carries the confirmation message.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        if (confirm != null && confirm.isShowing() && "确认签到？".equals(shadowOf(confirm).getMessage().toString())) {
            confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
    }

    @Test
    public void signingInGivesTheDaysRewardOnce() {
        final MainActivity main = taskTab("13910000001");
        final View sign = main.findViewById(R.id.task_center_sign_layout);
        // The strip is polled until it becomes enabled before its cells are read.
        AppDriver.waitUntil("the sign strip", new Callable<Boolean>() {
            public Boolean call() {
                return sign.isEnabled();
            }
        });
        // the strip shows the backend's rewards, today is day 1
        List<String> strip = AppDriver.texts(main.findViewById(R.id.task_center_sign_list));
        // The strip reads as seven pairs of reward and day label, with the first day labelled "今天"
        // and the seventh worth +100.
        assertEquals("[+10, 今天, +20, 2天, +30, 3天, +40, 4天, +50, 5天, +60, 6天, +100, 7天]", strip.toString());
        // today's cell is the one to sign: enabled (framed red)
        assertTrue(((RecyclerView) main.findViewById(R.id.task_center_sign_list)).getChildAt(0).isEnabled());
        assertEquals("签到", text(main, R.id.task_center_sign_txt).trim());

        sign.performClick();
        confirmIfAsked();
        AppDriver.waitUntil("the sign-in", new Callable<Boolean>() {
            public Boolean call() {
                // peekNextStartedActivity looks without consuming, so the started activity stays
                // queued for AppDriver.next on the next line.
                return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
            }
        });
        SignAdActivity reward = AppDriver.next(SignAdActivity.class);
        // The reward screen shows day 1's +10 from the strip.
        assertEquals("+10", text(reward, R.id.sign_ad_gold));
        // The strip's text moves on to the next day's reward, the +20 of day 2.
        waitForText(main.findViewById(R.id.task_center_sign_txt), "明日签到获得20金币");
        assertFalse(sign.isEnabled());

        // signing again the same day fails
        sign.performClick();
        confirmIfAsked();
        waitForText(null, "签到失败");
    }

    @Test
    public void signingBeforeTheRewardTableCameAsksNothing() {
        // the task gold table, with the day rewards, does not come
        Backend.fault("getCoinDetail", 500, "");
        final MainActivity main = taskTab("13910000007");
        final View sign = main.findViewById(R.id.task_center_sign_layout);
        AppDriver.waitUntil("the sign strip", () -> sign.isEnabled());
        // The number of coinAdd calls is taken before the tap; the same number after it shows that
        // no sign-in was committed.
        int commits = Backend.count("coinAdd");
        sign.performClick();
        confirmIfAsked();
        AppDriver.idle(300);
        assertEquals(commits, Backend.count("coinAdd"));
        // The strip stays enabled because nothing was signed.
        assertTrue(sign.isEnabled());
    }

    @Test
    public void theMastersInviteCodeFinishesTheTaskAndItsGoldIsCollected() {
        AppDriver.login("13910000002");
        // The first login stores the master's own invite code in preferences, and it is read here
        // before taskTab logs the second number in.
        final String masterCode = SharePreferenceManager.INSTANCE.getString("inviteCode");
        final MainActivity main = taskTab("13910000003");

        // a wrong code: the backend's message is toasted
        tapTask(main, "填写邀请码");
        // The dialog the tap opened is the latest alert dialog, and it is looked up again after
        // each tap because every tap opens a new one.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.invite_code_edit)).setText("000000");
        dialog.findViewById(R.id.invite_code_commit).performClick();
        waitForText(null, "邀请码不正确");
        // A wrong code leaves the task undone, so its button still offers to fill it in.
        assertEquals("去填写", button(row(main, "填写邀请码")));

        // the master's code: the task is done and reloaded, ready to collect
        tapTask(main, "填写邀请码");
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.invite_code_edit)).setText(masterCode);
        dialog.findViewById(R.id.invite_code_commit).performClick();
        // After the master's code, the row is polled until its button turns to the collect state,
        // after the list has reloaded.
        waitForButton(main, "填写邀请码", "立即领取");

        tapTask(main, "填写邀请码");
        // The gold dialog is found by searching the shown dialogs, since goldDialogText does not
        // rely on it being the latest alert dialog.
        AppDriver.waitUntil("the gold dialog", new Callable<Boolean>() {
            public Boolean call() {
                return "任务奖励".equals(goldDialogText(R.id.get_gold_type));
            }
        });
        assertEquals("1000", goldDialogText(R.id.get_gold_count_txt));
        // a collected newbie task leaves the list
        AppDriver.idle(500);
        assertEquals(null, row(main, "填写邀请码"));
    }

    @Test
    public void openTasksDoTheirActionByName() {
        final MainActivity main = taskTab("13910000004");

        tapTask(main, "绑定淘宝账号");
        // The binding task starts the splash screen with login "binding" and the task's id 1.
        Intent binding = started(SplashActivity.class);
        assertEquals("binding", binding.getStringExtra("login"));
        assertEquals(1, binding.getIntExtra("taskId", 0));

        tapTask(main, "填写问卷调查");
        assertEquals("http://api.example/h5_sqsc/wenjuan/index.html?token=", started(WebActivity.class).getStringExtra("url"));
        tapTask(main, "逛排行榜");
        // Only the title of this intent is checked, not the class it starts.
        assertEquals("逛排行榜", AppDriver.nextIntent().getStringExtra("title"));

        tapTask(main, "首次收徒");
        Intent invite = started(TakeApprenticeActivity.class);
        assertEquals("邀请收徒", invite.getStringExtra("title"));
        assertEquals("http://api.example/h5_sqsc/invite/index.html", invite.getStringExtra("url"));

        tapTask(main, "晒收入");
        // The income-sharing task passes its task id 6 to the sharing screen.
        assertEquals(6, started(ShareGoldActivity.class).getIntExtra("taskId", 0));

        tapTask(main, "看视频");
        started(VideoActivity.class);

        tapTask(main, "开启消息推送");
        assertEquals("开启推送", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // The push dialog is dismissed so it does not stay over the list for the next tap.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        tapTask(main, "逛淘宝");
        final ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        AppDriver.waitUntil("the Taobao password", new Callable<Boolean>() {
            public Boolean call() {
                // This task copies a text to the clipboard, and the poll checks that the first
                // clip item contains the phrase asking the user to open the app.
                return clipboard.hasPrimaryClip() && clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("后打开手机淘宝");
            }
        });

        // WeChat binding (the Umeng stand-in) and the two invite-image shares submit their task
        tapTask(main, "绑定微信");
        tapTask(main, "分享到朋友圈");
        tapTask(main, "分享到微信群");
        waitForButton(main, "绑定微信", "立即领取");
        waitForButton(main, "分享到朋友圈", "立即领取");
        waitForButton(main, "分享到微信群", "立即领取");

        // browsing tasks go to the home tab
        tapTask(main, "浏览优惠券");
        AppDriver.idle(100);
        // Tab 0 is the home tab that browsing tasks switch to.
        assertEquals(0, ((TabHost) main.findViewById(android.R.id.tabhost)).getCurrentTab());
    }

    @Test
    public void anAwakeTaskCountsAfterHalfAMinuteAway() {
        // the phone has the Taobao app (its link resolves)
        ResolveInfo taobao = new ResolveInfo();
        taobao.activityInfo = new ActivityInfo();
        taobao.activityInfo.packageName = "com.taobao.taobao";
        taobao.activityInfo.name = "com.taobao.Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("taobao://m.taobao.com")), taobao);
        final MainActivity main = taskTab("13910000005");
        final RecyclerView awake = (RecyclerView) main.findViewById(R.id.awake_task_list);
        // The test waits for exactly one awake task row before tapping it.
        AppDriver.waitUntil("the awake task", new Callable<Boolean>() {
            public Boolean call() {
                return awake.getChildCount() == 1;
            }
        });
        assertEquals("+50 * 1", text(main, R.id.awake_task_gold_txt));

        // back too soon: nothing counts
        awake.getChildAt(0).performClick();
        // The tap starts the app's link, and the intent is consumed here so later reads do not see
        // it.
        assertEquals("taobao://m.taobao.com", AppDriver.nextIntent().getDataString());
        // Pause and resume come right after each other, so far less than half a minute has passed
        // and the toast says the time was too short.
        away(main);
        waitForText(null, "浏览时长不够，加油哦");

        awake.getChildAt(0).performClick();
        AppDriver.nextIntent();
        // half a minute later (the start time the tap stored, moved back)
        String started = SharePreferenceManager.INSTANCE.getString("awakeTask");
        long at = Long.parseLong(started.split("_")[0]);
        // Subtracting 31000 ms puts the start 31 s back, just past half a minute. For example,
        // "1000000_x" becomes "969000_x".
        SharePreferenceManager.INSTANCE.saveString("awakeTask", (at - 31000) + "_" + started.split("_")[1]);
        away(main);
        // On the return, the row's app-name view turns to the collect text.
        waitForText(awake.getChildAt(0).findViewById(R.id.awake_app_name), "立即领取");
    }

    /** The user leaves the app and comes back. */
    private static void away(MainActivity main) {
        // Pause has to come before resume: the return after a pause is what makes the app judge
        // the time spent away.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        AppDriver.idle(100);
    }

    @Test
    public void aRedPacketOpensOncePerHour() {
        // a packet a clock hour: start clear of the hour's end
        while (LocalTime.now().getMinute() == 59 && LocalTime.now().getSecond() > 30) {
            AppDriver.idle(1000);
        }
        final MainActivity main = taskTab("13910000006");
        AppDriver.waitUntil("the red packet count", new Callable<Boolean>() {
            public Boolean call() {
                // A red_count of 1 in preferences means one packet can be opened this hour.
                return SharePreferenceManager.INSTANCE.getInt("red_count") == 1;
            }
        });
        final RecyclerView packets = (RecyclerView) main.findViewById(R.id.task_center_red_packet);
        // One second of main-looper time lets the row bind and its per-second work run before its
        // layouts are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, packets.getChildAt(0).findViewById(R.id.red_packet_open_layout).getVisibility());

        packets.getChildAt(0).findViewById(R.id.red_packet_state_layout).performClick();
        // AppDriver.next takes the started open screen and returns its activity.
        OpenRedPacketActivity open = AppDriver.next(OpenRedPacketActivity.class);
        waitForText(open.findViewById(R.id.open_red_packet_tip), "恭喜你，红包已存入金币余额");
        // Every non-digit is removed before parsing, so a text such as "+35 gold" gives 35.
        int gold = Integer.parseInt(text(open, R.id.open_red_packet_gold).replaceAll("\\D", ""));
        // The amount must fall between 10 and 100, and the assertion message shows the amount if
        // it does not.
        assertTrue(String.valueOf(gold), gold >= 10 && gold <= 100);
        // the count is reloaded and the row counts down to the next hour
        AppDriver.waitUntil("the red packet count 0", new Callable<Boolean>() {
            public Boolean call() {
                return SharePreferenceManager.INSTANCE.getInt("red_count") == 0;
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View row = packets.getChildAt(0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.red_packet_timer_layout).getVisibility());
        assertFalse(row.findViewById(R.id.red_packet_state_layout).isEnabled());

        // opened again within the hour: nothing more
        OpenRedPacketActivity again = (OpenRedPacketActivity) AppDriver.start(new Intent(main, OpenRedPacketActivity.class));
        waitForText(again.findViewById(R.id.open_red_packet_tip), "已领取当前时段宝箱金币");
        // The second opening shows no amount at all.
        assertEquals(View.GONE, again.findViewById(R.id.open_red_packet_gold).getVisibility());
        // the row, bound again, still counts down to the next hour
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        row = packets.getChildAt(0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.red_packet_timer_layout).getVisibility());
        assertFalse(row.findViewById(R.id.red_packet_state_layout).isEnabled());
    }

    @Test
    public void theBannerTheGuideAndTheLoginCover() {
        // No login here, so the cover stays in front of the tab.
        MainActivity main = AppDriver.launch();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
        AppDriver.idle(300);
        while (AppDriver.nextIntent() != null) {
            // the intents of the start
        }
        // not logged in: the cover leads to the login screen
        main.findViewById(R.id.task_dialog).performClick();
        // The login screen is started with type 2 for the task tab.
        assertEquals(2, started(LoginActivity.class).getIntExtra("type", 0));

        main.findViewById(R.id.task_center_question_layout).performClick();
        Intent guide = AppDriver.nextIntent();
        assertEquals("如何赚钱", guide.getStringExtra("title"));
        assertEquals("http://api.example/h5_sqsc/guide/index.html", guide.getStringExtra("url"));

        // The banner's first child holds the pages: page 0 opens the invite screen and page 1 the
        // video screen.
        ViewGroup pages = (ViewGroup) ((ViewGroup) main.findViewById(R.id.st_banner)).getChildAt(0);
        pages.getChildAt(0).performClick();
        assertEquals("邀请收徒", started(TakeApprenticeActivity.class).getStringExtra("title"));
        pages.getChildAt(1).performClick();
        started(VideoActivity.class);
    }

    static String goldDialogText(int id) {
        // getShownDialogs also lists dialogs that were dismissed, so a dialog only counts if it
        // holds the view and is still showing. When none does, the result is null.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView text = (TextView) dialog.findViewById(id);
            if (text != null && dialog.isShowing()) {
                return text.getText().toString();
            }
        }
        return null;
    }
}
