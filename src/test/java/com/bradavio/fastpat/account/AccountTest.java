/*
 * Tests the account flows against the backend replacement: the first-start sex choice, the profile
 * reached from the Mine tab, logout and a WeChat re-login, saving and reloading the Alipay
 * account, the phone-binding task, and the redirect to login on a 401 answer. Screens the app
 * started are taken from AppDriver's queue of started intents. Network answers are awaited by
 * polling with AppDriver.waitUntil instead of fixed sleeps. Typing a phone and code and submitting
 * reuse LoginTest's helpers.
 */
package com.bradavio.fastpat.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.bradavio.fastpat.AppDriver;
import com.bradavio.fastpat.R;
import com.bradavio.fastpat.activity.BindingActivity;
import com.bradavio.fastpat.activity.LoginActivity;
import com.bradavio.fastpat.activity.MainActivity;
import com.bradavio.fastpat.activity.ManagerPayAccountActivity;
import com.bradavio.fastpat.activity.SexSelectionActivity;
import com.bradavio.fastpat.activity.SplashActivity;
import com.bradavio.fastpat.activity.UserInfoActivity;
import com.bradavio.fastpat.fragment.TaskCenterFragment;
import com.bradavio.fastpat.manager.SharePreferenceManager;
import com.bradavio.fastpat.utils.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The sex choice, the profile and logout, the Alipay account, phone binding and the 401 redirect. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Reads a TextView's text as a String; the cast fails if the id names another kind of view.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The Mine tab once it shows the logged-in user, then its settings button: the profile. */
    private static UserInfoActivity openProfile(MainActivity main, String maskedPhone) {
        ((ViewPager) main.findViewById(R.id.main_container)).setCurrentItem(4);
        // Waiting for the masked number makes sure the settings button is clicked only after the
        // Mine tab has loaded the logged-in user.
        AppDriver.waitUntil("the user", () -> text(main, R.id.user_account_number).equals(maskedPhone));
        main.findViewById(R.id.mine_set).performClick();
        return AppDriver.next(UserInfoActivity.class);
    }

    /** The next LoginActivity the app opened (other screens it opened are skipped). */
    private static Intent nextLogin(boolean newTask) {
        // A one-slot array lets the lambda hand the match out, since a lambda can capture only
        // effectively final locals.
        Intent[] found = new Intent[1];
        AppDriver.waitUntil("the login screen", () -> {
            Intent i = AppDriver.nextIntent();
            // Each polled intent that does not match is dropped from the queue. The NEW_TASK flag
            // must equal the expected value, which tells apart the two logins the 401 test expects
            // from its two callbacks.
            if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(LoginActivity.class.getName())
                    && ((i.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0) == newTask) {
                found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void firstStartSubmitsTheSexChoiceAndOpensTheMainScreen() {
        AppDriver.startBackend();
        Robolectric.buildActivity(SplashActivity.class).setup();
        SexSelectionActivity sex = AppDriver.next(SexSelectionActivity.class);
        sex.findViewById(R.id.sex_boy).performClick();
        sex.findViewById(R.id.sex_get).performClick();
        // The stored sex and the first-start flag are read only after the screen has finished.
        AppDriver.waitUntil("the answer", sex::isFinishing);
        // Choosing sex_boy is expected to store "1".
        assertEquals("1", AppPrefs.getSex());
        assertTrue(SharePreferenceManager.INSTANCE.getBoolean("is_first_start"));
        AppDriver.next(MainActivity.class);
    }

    @Test
    public void profileShowsTheStoredUserAndLogoutAsksForLoginAgain() {
        AppDriver.login("13990002001");
        UserInfoActivity info = openProfile(AppDriver.launch(), "139****2001");
        // The default display name is the prefix 券友 followed by the stored invite code.
        assertEquals("券友" + SharePreferenceManager.INSTANCE.getString("inviteCode"), text(info, R.id.userinfo_show_name_txt));
        assertEquals("139****2001", text(info, R.id.userinfo_phone_number));

        info.findViewById(R.id.userinfo_exit).performClick();
        assertTrue(info.isFinishing());
        // After logout the token reads as an empty string, not as a missing value.
        assertEquals("", AppPrefs.getToken());
        LoginActivity login = AppDriver.next(LoginActivity.class);
        // Type 2 marks a login opened by logout, unlike the type 0 the Mine tab uses.
        assertEquals(2, login.getIntent().getIntExtra("type", -1));

        // a WeChat user: its name, and its avatar loaded from the WeChat icon URL
        login.findViewById(R.id.login_wx).performClick();
        // WeChat login for an unknown user opens a second LoginActivity to bind a phone; its name
        // extra is later expected as the profile name.
        LoginActivity bind = LoginTest.nextAfterNetwork(LoginActivity.class);
        LoginTest.enterPhoneAndCode(bind, "13990002002");
        LoginTest.submit(bind);
        info = openProfile(AppDriver.next(MainActivity.class), "139****2002");
        assertEquals(bind.getIntent().getStringExtra("name"), text(info, R.id.userinfo_show_name_txt));
        ImageView avatar = (ImageView) info.findViewById(R.id.userinfo_profile_image);
        // The avatar loads asynchronously, so this polls until the drawable is a bitmap of the
        // placeholder's width.
        AppDriver.waitUntil("the avatar", () -> {
            Drawable d = avatar.getDrawable();
            // the backend's placeholder PNG is 160 px wide, the default avatar 96
            return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 160;
        });
    }

    @Test
    public void theAlipayAccountIsSavedAndLoadedAgain() {
        AppDriver.login("13990002003");
        UserInfoActivity info = openProfile(AppDriver.launch(), "139****2003");
        info.findViewById(R.id.userinfo_pay_account).performClick();
        ManagerPayAccountActivity pay = AppDriver.next(ManagerPayAccountActivity.class);
        assertEquals("管理支付宝账户", text(pay, R.id.title_bar_name));
        // Gives the account request time to answer before checking that a new user's number field
        // is empty.
        AppDriver.idle(500);
        assertEquals("", text(pay, R.id.manager_pay_account_number_edit));
        ((EditText) pay.findViewById(R.id.manager_pay_account_number_edit)).setText("13990002003");
        pay.findViewById(R.id.manager_pay_account_done_btn).performClick();
        AppDriver.idle(500);
        // no name: nothing is sent (the button keeps its text)
        assertEquals("确定", text(pay, R.id.manager_pay_account_done_btn));
        ((EditText) pay.findViewById(R.id.manager_pay_account_name_edit)).setText("王小明");
        pay.findViewById(R.id.manager_pay_account_done_btn).performClick();
        // An empty button text is taken as the sign that the save request went out with both
        // fields filled.
        AppDriver.waitUntil("the save", () -> text(pay, R.id.manager_pay_account_done_btn).isEmpty());

        // Going back and opening the screen again creates a new instance, so its fields can only
        // come from what was saved.
        pay.findViewById(R.id.title_bar_back_image).performClick();
        info.findViewById(R.id.userinfo_pay_account).performClick();
        ManagerPayAccountActivity again = AppDriver.next(ManagerPayAccountActivity.class);
        AppDriver.waitUntil("the account", () -> text(again, R.id.manager_pay_account_name_edit).equals("王小明"));
        assertEquals("13990002003", text(again, R.id.manager_pay_account_number_edit));
    }

    @Test
    public void thePhoneBindingTaskIsDoneThroughTheOpenAccountSignIn() {
        AppDriver.login("13990002004");
        MainActivity main = AppDriver.launch();
        TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
        tabs.setCurrentTab(3);
        RecyclerView tasks = (RecyclerView) main.findViewById(R.id.task_center_task);
        // The row is found by its label, so this waits until the task list has been loaded and
        // bound.
        AppDriver.waitUntil("the tasks", () -> bindPhoneRow(tasks) != null);
        bindPhoneRow(tasks).findViewById(R.id.task_list_item_details_btn).performClick();
        // The task's button opens the splash screen first and then the binding screen; both are
        // taken from the queue in that order.
        AppDriver.next(SplashActivity.class);
        BindingActivity binding = AppDriver.next(BindingActivity.class);
        // In this mode the login section is hidden and only the open-account phone field is used.
        assertEquals(View.GONE, binding.findViewById(R.id.login_linear).getVisibility());
        ((EditText) binding.findViewById(R.id.open_account_mobile)).setText("13990002004");
        binding.findViewById(R.id.open_account_login).performClick();
        assertTrue(binding.isFinishing());
        // the task center submits the task with the account: done, its gold waits
        AppDriver.waitUntil("the task done", () -> AppDriver.texts(bindPhoneRow(tasks)).contains("立即领取"));
    }

    /**
     * Scans only the RecyclerView's attached children; a row that is not attached is not found,
     * and null is returned.
     */
    private static View bindPhoneRow(RecyclerView tasks) {
        for (int i = 0; i < tasks.getChildCount(); i++) {
            List<String> texts = AppDriver.texts(tasks.getChildAt(i));
            if (texts.contains("绑定淘宝账号")) {
                return tasks.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void a401SendsTheUserToLoginFromEitherCallback() {
        // a token the backend does not know
        AppPrefs.saveToken("expired");
        // the task tab's invite text (an AuthCallback) would race the start's MainThreadCallback
        // answers for the token: it gets no answer until the second part
        Backend.fault("invited/doc", 0, "");
        // With the invite request held back, the only answers to the unknown token come from the
        // start's own calls.
        MainActivity main = AppDriver.launch();
        // MainThreadCallback, on OkHttp's thread, with the application context
        Intent login = nextLogin(false);
        assertEquals(0, login.getIntExtra("type", -1));
        assertEquals("", AppPrefs.getToken());

        // AuthCallback: the task tab's invite text
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
        AppDriver.idle(1000);
        // The fault is lifted only after the tab had time to ask. The first 401 emptied the token,
        // so the unknown token is saved again before the invite text is reloaded.
        Backend.clearFaults();
        AppPrefs.saveToken("expired");
        ((TaskCenterFragment) main.getSupportFragmentManager().getFragments().get(3)).loadInviteContent();
        // This login must carry NEW_TASK, unlike the one reached through MainThreadCallback.
        login = nextLogin(true);
        assertEquals(0, login.getIntExtra("type", -1));
        assertEquals("", AppPrefs.getToken());
    }
}
