/*
 * Tests login by SMS code and by WeChat against the backend replacement, starting from the Mine
 * tab, which opens LoginActivity for a logged-out user. The static helpers are shared with
 * AccountTest: opening login from the Mine tab, typing a phone with the code the backend recorded,
 * starting the screen the app opens after a network answer, and submitting. Results are read from
 * toasts through ShadowToast and from stored user data through AppPrefs and
 * SharePreferenceManager.
 */
package com.bradavio.fastpat.account;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bradavio.fastpat.AppDriver;
import com.bradavio.fastpat.R;
import com.bradavio.fastpat.activity.LoginActivity;
import com.bradavio.fastpat.activity.MainActivity;
import com.bradavio.fastpat.activity.UserInfoActivity;
import com.bradavio.fastpat.manager.SharePreferenceManager;
import com.bradavio.fastpat.utils.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Login by SMS code and by WeChat, from the Mine tab that asks for it. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /** The main screen, and the login screen its Mine tab opens for a user not logged in. */
    static LoginActivity loginFromMineTab(MainActivity main) {
        ((ViewPager) main.findViewById(R.id.main_container)).setCurrentItem(4);
        // Moving the pager to page 4 is what makes the Mine tab start the login screen for a user
        // who is not logged in.
        return AppDriver.next(LoginActivity.class);
    }

    /** Types the phone, asks for a code and types the code the backend sent. */
    static void enterPhoneAndCode(LoginActivity login, String phone) {
        ((EditText) login.findViewById(R.id.login_phone)).setText(phone);
        // Asking for a code makes the backend record one for this phone; polling smsCode waits for
        // that request instead of sleeping.
        login.findViewById(R.id.login_time).performClick();
        AppDriver.waitUntil("the SMS code", () -> Backend.smsCode(phone) != null);
        ((EditText) login.findViewById(R.id.login_yzm)).setText(Backend.smsCode(phone));
    }

    /** The screen of this type the app opens once the network answered (others it opens are skipped). */
    static <T extends android.app.Activity> T nextAfterNetwork(Class<T> type) {
        // Unlike AppDriver.next, this drops intents for other screens until the wanted one
        // appears, then creates it through AppDriver.start. That way an activity the app launched
        // from a network callback becomes a live screen for the test.
        Intent[] started = new Intent[1];
        AppDriver.waitUntil(type.getSimpleName(), () -> {
            Intent i = AppDriver.nextIntent();
            if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                started[0] = i;
            }
            return started[0] != null;
        });
        return type.cast(AppDriver.start(started[0]));
    }

    static void submit(LoginActivity login) {
        login.findViewById(R.id.login_btn).performClick();
        // A successful login finishes the screen; a refused one keeps it open, so this helper is
        // only for logins expected to succeed.
        AppDriver.waitUntil("the login", login::isFinishing);
    }

    @Test
    public void smsLoginStoresTheUserAndOpensTheMainScreen() {
        LoginActivity login = loginFromMineTab(AppDriver.launch());
        enterPhoneAndCode(login, "13990001001");
        TextView getCode = (TextView) login.findViewById(R.id.login_time);
        // Once the countdown runs, the label is a number of seconds followed by 秒重发, for example
        // "60秒重发".
        AppDriver.waitUntil("the countdown", () -> getCode.getText().toString().matches("\\d+秒重发"));
        // The count taken before submitting makes the later check expect exactly one new TLS login
        // request, whatever earlier steps sent.
        int tls = Backend.count("https://api.example/loginMJ");
        submit(login);
        // phone and code went over TLS
        assertEquals(tls + 1, Backend.count("https://api.example/loginMJ"));
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        // A 32-character token and a non-empty user id show that the answer's user was stored.
        assertEquals(32, AppPrefs.getToken().length());
        assertFalse(AppPrefs.getUserId().isEmpty());
        assertEquals("13990001001", AppPrefs.getValue("mobile"));
        assertEquals(6, SharePreferenceManager.INSTANCE.getString("inviteCode").length());
        // the profile, opened before the Mine tab reloads the user, shows the user just logged in
        UserInfoActivity profile = (UserInfoActivity) AppDriver.start(new Intent(login, UserInfoActivity.class));
        assertEquals("139****1001", ((TextView) profile.findViewById(R.id.userinfo_phone_number)).getText().toString());
        assertEquals("券友" + SharePreferenceManager.INSTANCE.getString("inviteCode"),
                ((TextView) profile.findViewById(R.id.userinfo_show_name_txt)).getText().toString());
        // type 0 (the Mine tab's): the main screen again
        AppDriver.next(MainActivity.class);
    }

    @Test
    public void aBadPhoneEmptyFieldsAndAWrongCodeLogNobodyInAndBackShowsTheFirstTab() {
        MainActivity main = AppDriver.launch();
        LoginActivity login = loginFromMineTab(main);
        ((EditText) login.findViewById(R.id.login_phone)).setText("12990001002");
        login.findViewById(R.id.login_time).performClick();
        assertEquals("请输入正确的电话号码", ShadowToast.getTextOfLatestToast());
        assertEquals("获取验证码", ((TextView) login.findViewById(R.id.login_time)).getText().toString());
        login.findViewById(R.id.login_btn).performClick();
        assertEquals("电话号码或验证码为空", ShadowToast.getTextOfLatestToast());

        enterPhoneAndCode(login, "13990001002");
        String code = Backend.smsCode("13990001002");
        ((EditText) login.findViewById(R.id.login_yzm)).setText(code.equals("1000") ? "1001" : "1000");
        login.findViewById(R.id.login_btn).performClick();
        // Gives the refused login time to answer; a wrong code must leave no token and keep the
        // screen open.
        AppDriver.idle(1000);
        assertEquals("", AppPrefs.getToken());
        assertFalse(login.isFinishing());

        login.findViewById(R.id.login_back).performClick();
        AppDriver.idle(100);
        assertTrue(login.isFinishing());
        // Back from the login the Mine tab opened returns the pager to the first page.
        assertEquals(0, ((ViewPager) main.findViewById(R.id.main_container)).getCurrentItem());
    }

    @Test
    public void anAnswerWithoutSuccessOrUserLogsNobodyInAndCrashesNothing() {
        // Uncaught exceptions on any thread go into this list instead of the default handler, so a
        // crash in a callback thread shows up in the final check.
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        LoginActivity login = loginFromMineTab(AppDriver.launch());
        ((EditText) login.findViewById(R.id.login_phone)).setText("13990001004");
        ((EditText) login.findViewById(R.id.login_yzm)).setText("1234");
        // a refusal whose text holds 200, then a success code without the user
        for (String answer : new String[] {"{\"code\":400,\"msg\":\"请200秒后再试\",\"data\":{}}", "{\"code\":200,\"msg\":\"登录成功\"}"}) {
            // Each forced answer applies to the next login request; neither may finish the screen.
            Backend.fault("/loginMJ", 200, answer);
            login.findViewById(R.id.login_btn).performClick();
            AppDriver.idle(1000);
            assertFalse(login.isFinishing());
        }
        // the WeChat check refused the same way asks for no phone
        Backend.fault("/checkWXNew", 200, "{\"code\":500,\"msg\":\"请200秒后再试\"}");
        login.findViewById(R.id.login_wx).performClick();
        AppDriver.idle(1000);
        assertFalse(ShadowToast.showedToast("微信登录成功，请绑定您的手机号码"));
        // The earlier handler is restored before the collected crashes are checked.
        Thread.setDefaultUncaughtExceptionHandler(before);
        assertEquals("[]", crashes.toString());
    }

    @Test
    public void weChatLoginBindsAPhoneForANewUserAndLogsAKnownUserInDirectly() {
        MainActivity main = AppDriver.launch();
        LoginActivity login = loginFromMineTab(main);
        login.findViewById(R.id.login_wx).performClick();
        // A new WeChat user gets another LoginActivity in type 1, the phone-binding mode that
        // hides the WeChat button.
        LoginActivity bind = nextAfterNetwork(LoginActivity.class);
        assertEquals("微信登录成功，请绑定您的手机号码", ShadowToast.getTextOfLatestToast());
        assertEquals(1, bind.getIntent().getIntExtra("type", -1));
        String wxName = bind.getIntent().getStringExtra("name");
        assertEquals("绑定手机", ((TextView) bind.findViewById(R.id.title_name)).getText().toString());
        assertEquals(View.GONE, bind.findViewById(R.id.login_wx).getVisibility());
        enterPhoneAndCode(bind, "13990001003");
        submit(bind);
        // the backend kept the WeChat name and avatar with the phone
        assertEquals(wxName, AppPrefs.getValue("name"));
        assertEquals(bind.getIntent().getStringExtra("avatar"), AppPrefs.getValue("avatar"));
        String userId = AppPrefs.getUserId();
        AppDriver.next(MainActivity.class);

        // logged out, the same WeChat user logs in without a phone
        AppPrefs.clearToken();
        // With only the local token cleared, the backend still links this WeChat user to the
        // phone, so the second WeChat login goes straight to MainActivity with the same user id
        // and mobile.
        main = AppDriver.launch();
        login = loginFromMineTab(main);
        login.findViewById(R.id.login_wx).performClick();
        nextAfterNetwork(MainActivity.class);
        assertTrue(login.isFinishing());
        assertEquals(userId, AppPrefs.getUserId());
        assertEquals("13990001003", AppPrefs.getValue("mobile"));
    }
}
