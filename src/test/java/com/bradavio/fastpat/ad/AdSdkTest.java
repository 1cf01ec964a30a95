/*
 * Tests the ad SDK through the app's QUAD entry point, with the ad server, the download endpoint
 * and the report pings answered by the backend replacement. Each loader is started with a slot id
 * and a listener. The helpers collect what the listener hears into a list and hand the loaded ad
 * out through a one-element array. Waits poll those lists, the backend's request and ping
 * counters, or the queue of started intents. Backend.fault overrides the answer for requests whose
 * URL holds a given part, so each unusable answer can be checked, and a WebView shadow lets pages
 * report a finished load.
 */
package com.bradavio.fastpat.ad;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.bradavio.fastpat.AppDriver;
import com.bradavio.fastpat.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import backend.Backend;
import cn.com.ad4.quad.base.AdRequestManager;
import cn.com.ad4.quad.base.DownloadService;
import cn.com.ad4.quad.base.QuadNativeAd;
import cn.com.ad4.quad.listener.QuadNativeAdLoadListener;
import cn.com.ad4.quad.listener.QuadRedSplashAdLoadListener;
import cn.com.ad4.quad.sqyhq.QUAD;
import cn.com.ad4.quad.view.QuadRedSplashAd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The ad SDK's partner fallback and its red splash ad, as the app's QUAD hands them out. */
@RunWith(RobolectricTestRunner.class)
public class AdSdkTest {

    /**
     * Robolectric's WebView loads nothing and never reports progress; this one plays a page that
     * loads (Robolectric's own page-load callbacks: progress 10 to 100, page finished).
     */
    @Implements(WebView.class)
    public static class LoadingWebView extends ShadowWebView {
        @Implementation
        @Override
        protected void loadUrl(String url) {
            // The callbacks run before the real loadUrl, so the SDK's WebView client sees the page
            // finish inside the load call; the super call still records the URL for
            // getLastLoadedUrl.
            performSuccessfulPageLoadClientCallbacks();
            super.loadUrl(url);
        }
    }

    @Test
    public void aSlotLeftToPartnersWalksGdtThenTorchAndFailsOnce() {
        MainActivity main = AppDriver.launch();
        final List<String> heard = new ArrayList<String>();
        QuadNativeAdLoadListener listener = new QuadNativeAdLoadListener() {
            public void onAdLoadSuccess(QuadNativeAd nativeAd) {
                heard.add("ad");
            }

            public void onAdLoadFailed(int errorCode, String errorMsg) {
                heard.add(errorCode + " " + errorMsg);
            }
        };
        // Slot 1751205 is answered with a partner list. Every partner loader fails in turn, and
        // the listener must hear a single failure, not one per partner.
        QUAD.getNativeAdLoader(main, "1751205", listener).loadAds();
        AppDriver.waitUntil("the failure", new Callable<Boolean>() {
            public Boolean call() {
                return !heard.isEmpty();
            }
        });
        // The pause gives any extra failure callback time to arrive, so the exact one-entry list
        // shows the failure came only once.
        AppDriver.idle(300);
        assertEquals("[204 暂无广告]", heard.toString());

        // the ad server's refusal (no slot) fails too
        heard.clear();
        // An empty slot id is refused by the ad server, which gives a different code and message
        // from the partner fallback.
        QUAD.getNativeAdLoader(main, "", listener).loadAds();
        AppDriver.waitUntil("the refusal", new Callable<Boolean>() {
            public Boolean call() {
                return !heard.isEmpty();
            }
        });
        assertEquals("[400 暂无广告返回]", heard.toString());
    }

    @Test
    @Config(shadows = LoadingWebView.class)
    public void theRedSplashAdLoadsItsPageIsShownAndTapped() {
        MainActivity main = AppDriver.launch();
        // A format pattern for the load, show and click reports of slot 1751204; the counts taken
        // first let each later wait expect exactly one more.
        String report = "http://ads.example/report/%s?ad=1&pid=1751204";
        int loads = Backend.pingCount(String.format(report, "load")), shows = Backend.pingCount(String.format(report, "show")),
                clicks = Backend.pingCount(String.format(report, "click"));
        final QuadRedSplashAd[] ready = new QuadRedSplashAd[1];
        // Taken before loading, so the check after the ad is ready expects exactly one new TLS
        // request.
        int tls = Backend.count("https://ads.example/ad/get");
        List<String> heard = redSplash(main, "1751204", ready);
        AppDriver.waitUntil("the splash ad", new Callable<Boolean>() {
            public Boolean call() {
                return ready[0] != null;
            }
        });
        // slot 1751204 shows the landing page itself, marked 广告
        WebView page = (WebView) ready[0].getChildAt(0);
        assertEquals("http://ads.example/landing/1.html", shadowOf(page).getLastLoadedUrl());
        assertEquals("[广告]", AppDriver.texts(ready[0]).toString());
        // the device's ids went over TLS
        assertEquals(tls + 1, Backend.count("https://ads.example/ad/get"));
        waitForPing(String.format(report, "load"), loads + 1);

        ((ViewGroup) main.findViewById(android.R.id.content)).addView(ready[0]);
        waitForPing(String.format(report, "show"), shows + 1);
        long t = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at the same point make a tap; the click report and the
        // browser intent for the landing page should follow.
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 60, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 40, 60, 0));
        waitForPing(String.format(report, "click"), clicks + 1);
        assertEquals("http://ads.example/landing/1.html", AppDriver.nextIntent().getDataString());
        assertEquals("[showed, click]", heard.toString());
    }

    @Test
    @Config(shadows = LoadingWebView.class)
    public void aRedSplashAdOnScreenBeforeItsAnswerReportsItsShowWhenTheAdComes() {
        MainActivity main = AppDriver.launch();
        String show = "http://ads.example/report/show?ad=1&pid=1751204";
        int shows = Backend.pingCount(show);
        final List<String> heard = new ArrayList<String>();
        // the ad gives itself RelativeLayout parameters when its answer comes: it sits in one
        QuadRedSplashAd ad = new QuadRedSplashAd(main);
        RelativeLayout box = new RelativeLayout(main);
        box.addView(ad);
        ((ViewGroup) main.findViewById(android.R.id.content)).addView(box);
        // The load starts only after the ad is already on screen, so the show report has to come
        // when the answer arrives rather than when the ad is added to the view.
        ad.onCreate(false, "", "", "app", "1751204", 0f, 0f, 1, new QuadRedSplashAdLoadListener() {
            public void onAdReady(QuadRedSplashAd splashAd, int clickCount) {
            }

            public void onAdShowed() {
                heard.add("showed");
            }

            public void onAdClick() {
            }

            public void onAdFailed(int errorCode, String errorMsg) {
                heard.add(errorCode + " " + errorMsg);
            }
        });
        waitForPing(show, shows + 1);
        assertEquals("[showed]", heard.toString());
    }

    @Test
    @Config(shadows = LoadingWebView.class)
    public void twoRedSplashAdsEachReachTheirOwnListener() {
        MainActivity main = AppDriver.launch();
        QuadRedSplashAd[] first = new QuadRedSplashAd[1], second = new QuadRedSplashAd[1];
        // Both loads use the same slot; each fills its own array, and the two ads must be
        // different objects.
        redSplash(main, "1751204", first);
        redSplash(main, "1751204", second);
        AppDriver.waitUntil("both splash ads", () -> first[0] != null && second[0] != null);
        assertNotSame(first[0], second[0]);
    }

    @Test
    public void theRedSplashAdFailsOnEachAnswerItCannotShow() {
        MainActivity main = AppDriver.launch();
        // a slot left to partners, one without their list, no ads, an image ad without its image
        for (String answer : new String[] {"{\"code\":0,\"q\":[{\"c\":360}]}", "{\"code\":0}", "{\"code\":200}",
                "{\"code\":200,\"ads\":[{\"html\":\"\"}]}"}) {
            // Every listed answer must end in the same single failure code and message.
            Backend.fault("ads.example/ad/get", 200, answer);
            List<String> heard = redSplash(main, "1751207", new QuadRedSplashAd[1]);
            AppDriver.waitUntil("the failure on " + answer, () -> !heard.isEmpty());
            // The answer is the assertion message, so a failure names the answer that broke.
            assertEquals(answer, "[204 暂无广告]", heard.toString());
        }
    }

    @Test
    @Config(shadows = LoadingWebView.class)
    public void aRedSplashDownloadAdOpensTheLinkItsServerGivesAndEndsItsRequest() {
        MainActivity main = AppDriver.launch();
        // A download ad whose tap asks the download endpoint for the real link, answered below
        // with an APK address.
        Backend.fault("ads.example/ad/get", 200, "{\"code\":200,\"ads\":[{\"action_type\":1,\"landing_url\":"
                + "\"http://ads.example/landing/1.html\",\"req_download_url\":\"http://ads.example/dl\",\"click_report\":[]}]}");
        Backend.fault("ads.example/dl", 200, "{\"data\":{\"dstlink\":\"http://ads.example/app/game.apk\",\"clickid\":\"7\"}}");
        QuadRedSplashAd[] ready = new QuadRedSplashAd[1];
        redSplash(main, "1751204", ready);
        AppDriver.waitUntil("the splash ad", () -> ready[0] != null);
        AppDriver.tap(ready[0].getChildAt(0));
        // no storage permission: the link opens in the browser
        Intent[] open = new Intent[1];
        // The assignment inside the condition keeps the intent that was taken from the queue.
        AppDriver.waitUntil("the download link", () -> (open[0] = AppDriver.nextIntent()) != null);
        assertEquals("http://ads.example/app/game.apk", open[0].getDataString());
        // The link request runs on its own thread; waiting for it to end keeps it from answering
        // into the second part.
        AppDriver.waitUntil("the request's thread to end", () -> !downloadRequestRunning());

        // an error answer (no data) opens nothing
        Backend.fault("ads.example/dl", 200, "{\"code\":1}");
        AppDriver.tap(ready[0].getChildAt(0));
        // Waits until the second request has reached the backend and its thread has ended, so the
        // null intent is not just a check made too early.
        AppDriver.waitUntil("the second request", () -> Backend.count("ads.example/dl") == 2 && !downloadRequestRunning());
        assertNull(AppDriver.nextIntent());
    }

    @Test
    public void theServersImageAndVideoAdsGiveTheirWidthAndHeight() throws Exception {
        MainActivity main = AppDriver.launch();
        QuadNativeAd[] ad = new QuadNativeAd[1];
        nativeAd(main, "1751203", ad);
        AppDriver.waitUntil("the image ad", () -> ad[0] != null);
        // The image ad's content holds the size as the ints w and h, joined here as "640x320".
        assertEquals("640x320", ad[0].getContent().getInt("w") + "x" + ad[0].getContent().getInt("h"));

        // A video ad gives its size as adw and adh, with its code as the string "200"; the same w
        // and h keys must come back.
        Backend.fault("ads.example/ad/get", 200,
                "{\"code\":\"200\",\"ads\":[{\"video_url\":\"http://ads.example/v.mp4\",\"adw\":720,\"adh\":1280}]}");
        ad[0] = null;
        nativeAd(main, "1751203", ad);
        AppDriver.waitUntil("the video ad", () -> ad[0] != null);
        assertEquals("720x1280", ad[0].getContent().getInt("w") + "x" + ad[0].getContent().getInt("h"));
    }

    @Test
    public void aPartnerListLedByTheServerAsksAgainAndOtherListsFail() {
        MainActivity main = AppDriver.launch();
        // c 4 is the ad server itself: asked again, it answers its ad
        int asked = Backend.count("ads.example/ad/get");
        Backend.fault("ads.example/ad/get", 200, "{\"code\":\"0\",\"q\":[{\"c\":4}]}");
        List<String> heard = nativeAd(main, "1751203", new QuadNativeAd[1]);
        // The count taken first shows when the forced answer has been sent; only then are faults
        // cleared, so the repeated request gets the normal ad.
        AppDriver.waitUntil("the first answer", () -> Backend.count("ads.example/ad/get") == asked + 1);
        Backend.clearFaults();
        AppDriver.waitUntil("the ad", () -> !heard.isEmpty());
        assertEquals("[ad]", heard.toString());

        // a source the SDK has no loader for, and a list left out, fail
        String[][] answers = {{"{\"code\":\"0\",\"q\":[{\"c\":5}]}", "[204 暂无广告返回]"}, {"{\"code\":\"0\"}", "[404 暂无广告返回]"}};
        for (String[] answer : answers) {
            Backend.fault("ads.example/ad/get", 200, answer[0]);
            List<String> failed = nativeAd(main, "1751203", new QuadNativeAd[1]);
            AppDriver.waitUntil("the failure on " + answer[0], () -> !failed.isEmpty());
            assertEquals(answer[0], answer[1], failed.toString());
        }
    }

    @Test
    public void theDownloadActionFetchesTheAppInTheDeclaredServiceAndOpensTheInstaller() throws Exception {
        MainActivity main = AppDriver.launch();
        // The service may start later than this call, so the test polls the application's started
        // services for it.
        AdRequestManager.startDownloadService(main, new JSONObject(), "ua", "http://ads.example/app/game.apk", "");
        final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        AppDriver.waitUntil("the download service", new Callable<Boolean>() {
            public Boolean call() {
                return app.peekNextStartedService() != null;
            }
        });
        Intent download = app.getNextStartedService();
        // a device starts only a service its manifest declares
        assertNotNull(main.getPackageManager().resolveService(download, 0));
        // Robolectric does not run a started service by itself, so the test creates it and
        // delivers the intent with start id 1.
        Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
        final Intent[] install = new Intent[1];
        AppDriver.waitUntil("the installer", new Callable<Boolean>() {
            public Boolean call() {
                install[0] = AppDriver.nextIntent();
                return install[0] != null;
            }
        });
        // The installer intent carries the APK MIME type, and the file must have been written into
        // the app's external files folder.
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertTrue(new File(main.getExternalFilesDir(null), "game.apk").length() > 0);
    }

    /** Loads a red splash ad at the slot: what its listener hears (the ad when ready goes to ready[0]). */
    private static List<String> redSplash(MainActivity main, String pid, final QuadRedSplashAd[] ready) {
        // Filled by the SDK's callbacks and read by the caller's waits.
        final List<String> heard = new ArrayList<String>();
        QUAD.getQuadRedSplashAdLoader(main, pid, new QuadRedSplashAdLoadListener() {
            public void onAdReady(QuadRedSplashAd splashAd, int clickCount) {
                ready[0] = splashAd;
            }

            public void onAdShowed() {
                heard.add("showed");
            }

            public void onAdClick() {
                heard.add("click");
            }

            public void onAdFailed(int errorCode, String errorMsg) {
                heard.add(errorCode + " " + errorMsg);
            }
        }).loadAds();
        return heard;
    }

    /** Loads a native ad at the slot: what its listener hears ("ad", or the failure); the ad goes to ad[0]. */
    private static List<String> nativeAd(MainActivity main, String pid, final QuadNativeAd[] ad) {
        final List<String> heard = new ArrayList<String>();
        QUAD.getNativeAdLoader(main, pid, new QuadNativeAdLoadListener() {
            public void onAdLoadSuccess(QuadNativeAd nativeAd) {
                ad[0] = nativeAd;
                heard.add("ad");
            }

            public void onAdLoadFailed(int errorCode, String errorMsg) {
                heard.add(errorCode + " " + errorMsg);
            }
        }).loadAds();
        return heard;
    }

    /** Whether the red splash ad's download request (its thread) is still running. */
    private static boolean downloadRequestRunning() {
        // The test holds no reference to the download thread, so it is found by its class name
        // among all live threads.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getName().equals("cn.com.ad4.quad.view.QuadRedSplashAd$DownloadLinkRequest")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Waits for an exact count: a ping beyond the expected one would also keep this wait from
     * ending.
     */
    private static void waitForPing(final String url, final int count) {
        AppDriver.waitUntil(count + " pings of " + url, new Callable<Boolean>() {
            public Boolean call() {
                return Backend.pingCount(url) == count;
            }
        });
    }
}
