/*
 * Tests the two WebView shells, MainActivity and H5Activity1, as a user meets them. Each test
 * launches through the drivers and then plays the WebView's and the system's part by hand: client
 * callbacks, key events and runs of the main looper. It then checks views, toasts, dialogs,
 * started intents and what the backend replacement recorded. shells() gives one of each shell, so
 * the same checks run on both, and key() sends a full press, down then up. The start-count test
 * relies on its launches adding up within one test.
 */
package com.bradavio.auctionbase.main;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bradavio.auctionbase.AuctionDriver;
import com.bradavio.auctionbase.R;
import com.bradavio.auctionbase.base.Api;
import com.bradavio.fastpat.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import backend.Auction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The web shell: the page, loading and error, back; the statistics, the notification prompt and the popup at start. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    @Test
    public void shellLoadsThePageShowsLoadingAndErrorAndGoesBack() {
        MainActivity main = AuctionDriver.launch();
        WebView web = AuctionDriver.web(main);
        View error = main.findViewById(R.id.page_error);
        // The launch loads the base url into the shell.
        assertEquals(Api.BASE_URL, shadowOf(web).getLastLoadedUrl());

        // the WebView reports the load: the loading dialog shows while the page loads
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Robolectric's WebView loads nothing, so the page events are played through the app's own
        // client.
        client.onPageStarted(web, Api.BASE_URL, null);
        Dialog loading = AuctionDriver.dialogWith("努力加载中...");
        // A finished load closes the loading dialog.
        client.onPageFinished(web, Api.BASE_URL);
        assertFalse(loading.isShowing());
        // a load error shows the error view; a tap on it loads the page again
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", Api.BASE_URL);
        assertEquals(View.VISIBLE, error.getVisibility());
        // The WebView is hidden as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, web.getVisibility());
        // From here the shadow runs the client's started and finished callbacks on each load, so
        // the reload the tap starts completes and clears the error.
        shadowOf(web).performSuccessfulPageLoadClientCallbacks();
        error.performClick();
        // Runs what the tap posted to the looper.
        AppDriver.idle(0);
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(View.VISIBLE, web.getVisibility());

        // back goes through the page's history, then twice within 2 s to exit
        shadowOf(web).pushEntryToHistory(Api.BASE_URL);
        // Two entries, so the page can go back once.
        shadowOf(web).pushEntryToHistory(Api.BASE_URL + "goods.html");
        // The first back steps back in the page history instead of leaving.
        back(main);
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        // With no history left, back only warns with a toast.
        back(main);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // A second back within 2 s finishes the activity.
        back(main);
        assertTrue(main.isFinishing());
    }

    @Test
    public void startUploadsTheDeviceStatistics() {
        // Statistics pile up across launches, so the entry this launch adds is found at index
        // before; final, as the Callable reads it.
        final int before = Auction.statistics().size();
        TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // Set before the launch, since the launch sends the device id.
        shadowOf(phone).setDeviceId("866155030001234");
        AuctionDriver.launch();
        AppDriver.waitUntil("the statistics", new Callable<Boolean>() {
            public Boolean call() {
                return Auction.statistics().size() > before;
            }
        });
        Map<String, String> device = Auction.statistics().get(before);
        assertEquals(Build.MODEL, device.get("phone_type"));
        assertEquals("official", device.get("source"));
        assertEquals("866155030001234", device.get("imei"));
    }

    @Test
    public void everyFifthStartAsksToTurnOnNotifications() {
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications off, so the prompt has cause to show.
        shadowOf(notifications).setNotificationsEnabled(false);
        // Starts 1 to 4 show no prompt; only the fifth does.
        for (int i = 1; i <= 4; i++) {
            AuctionDriver.launch();
        }
        AppDriver.idle(500);
        assertNull(ShadowDialog.getLatestDialog());

        MainActivity main = AuctionDriver.launch();
        // Going on opens the app's details settings page for this package.
        AuctionDriver.tap(AuctionDriver.dialogWith("开启通知"), "去开启");
        Intent settings = AppDriver.nextIntent();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + main.getPackageName(), settings.getDataString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // notifications on: no prompt at the tenth start
        shadowOf(notifications).setNotificationsEnabled(true);
        // Start 10 is another fifth start, but with notifications on no prompt shows; the latest
        // dialog stays the closed one.
        for (int i = 6; i <= 10; i++) {
            AuctionDriver.launch();
        }
        AppDriver.idle(500);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void launchPopupShowsAfterADelayAndCloses() {
        // Launches first so the backend and preferences are set up; the popup shell is then
        // started directly.
        AuctionDriver.launch();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("isShowDialog", "yes");
        AppDriver.start(intent);
        // The popup does not show at once.
        assertNull(ShadowDialog.getLatestDialog());
        // Moves the looper clock 1.5 s on, past the popup's delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Dialog popup = ShadowDialog.getLatestDialog();
        String text = AppDriver.texts(popup.getWindow().getDecorView()).get(0);
        // Either title is accepted, so the test does not depend on which popup is picked.
        assertTrue(text, text.equals("精彩活动") || text.equals("新人红包"));
        AuctionDriver.tap(popup, "关闭");
        assertFalse(popup.isShowing());
    }

    @Test
    public void secondShellLoadsTheUserAgreement() {
        // Only for the backend and preferences; the second shell is then started by hand.
        AuctionDriver.launch();
        String agreement = Api.BASE_URL + "user_agreement.html";
        // The agreement url is passed as an extra and loaded as given.
        H5Activity1 h5 = (H5Activity1) AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), H5Activity1.class)
                .putExtra("user_agreement_url", agreement));
        assertEquals(agreement, shadowOf(AuctionDriver.web(h5)).getLastLoadedUrl());
        // The bridge is registered under the name "bridge".
        assertTrue(shadowOf(AuctionDriver.web(h5)).getJavascriptInterface("bridge") instanceof H5Activity1.JsInteraction);
    }

    @Test
    public void bothShellsOpenOtherSitesInTheBrowser() {
        // The same checks run on each shell in turn.
        for (Activity shell : shells()) {
            // the app's own pages load in the shell, with the bridge; a link to another site opens in the browser
            WebView web = AuctionDriver.web(shell);
            WebViewClient client = shadowOf(web).getWebViewClient();
            // false: the WebView loads the app's own page itself.
            assertFalse(client.shouldOverrideUrlLoading(web, Api.BASE_URL + "goods.html"));
            // true: the shell takes the other site's link and starts the browser.
            assertTrue(client.shouldOverrideUrlLoading(web, "http://news.example/today.html"));
            Intent browser = AppDriver.nextIntent();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals("http://news.example/today.html", browser.getDataString());
        }
    }

    @Test
    public void aVolumeKeyPressedTwiceLeavesBothShellsOpen() {
        for (Activity shell : shells()) {
            // Two presses like the double back that exits, but a volume key must leave the shell
            // open.
            key(shell, KeyEvent.KEYCODE_VOLUME_DOWN);
            key(shell, KeyEvent.KEYCODE_VOLUME_DOWN);
            assertFalse(shell.isFinishing());
        }
    }

    @Test
    public void secondShellsBridgeAnswersTheDeviceAndShowsTheTutorialAtFirstLogin() {
        TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // Set before shells() launches the app, so the answer carries this id.
        shadowOf(phone).setDeviceId("866155030001234");
        // Index 1 is the H5Activity1; shells() has launched MainActivity and the backend first.
        H5Activity1 h5 = (H5Activity1) shells()[1];
        AuctionDriver.callRouter(h5, "get_imsi", "{}");
        assertEquals("get_imsi {\"imsi\":\"866155030001234\"}", AuctionDriver.answer(1));
        // A first login opens step 1 of the tutorial in this shell too.
        AuctionDriver.callRouter(h5, "user_identify", "{\"uid\":\"u15002\"}");
        AuctionDriver.dialogWith("新手指引 1/6");
    }

    /** The launcher's shell and the second shell on the user agreement. */
    private static Activity[] shells() {
        // Launched first, which starts the backend and the main shell before the second shell.
        MainActivity main = AuctionDriver.launch();
        Activity h5 = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), H5Activity1.class)
                .putExtra("user_agreement_url", Api.BASE_URL + "user_agreement.html"));
        return new Activity[]{main, h5};
    }

    private static void back(MainActivity main) {
        // A full press, down then up, as MainActivity handles back.
        key(main, KeyEvent.KEYCODE_BACK);
    }

    private static void key(Activity activity, int keyCode) {
        // Down and up both go through dispatchKeyEvent, so each activity sees a whole press.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }
}
