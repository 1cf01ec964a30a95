package com.bradavio.fastpat.ad;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 14: the ad SDK's partner fallback and its red splash ad, as the app's QUAD hands them out. */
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
        QUAD.getNativeAdLoader(main, "1751205", listener).loadAds();
        AppDriver.waitUntil("the failure", new Callable<Boolean>() {
            public Boolean call() {
                return !heard.isEmpty();
            }
        });
        AppDriver.idle(300);
        assertEquals("[204 暂无广告]", heard.toString());

        // the ad server's refusal (no slot) fails too
        heard.clear();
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
        String report = "http://ads.example/report/%s?ad=1&pid=1751204";
        int loads = Backend.pingCount(String.format(report, "load")), shows = Backend.pingCount(String.format(report, "show")),
                clicks = Backend.pingCount(String.format(report, "click"));
        final List<String> heard = new ArrayList<String>();
        final QuadRedSplashAd[] ready = new QuadRedSplashAd[1];
        int tls = Backend.count("https://ads.example/ad/get");
        QUAD.getQuadRedSplashAdLoader(main, "1751204", new QuadRedSplashAdLoadListener() {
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
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 60, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 40, 60, 0));
        waitForPing(String.format(report, "click"), clicks + 1);
        assertEquals("http://ads.example/landing/1.html", AppDriver.nextIntent().getDataString());
        assertEquals("[showed, click]", heard.toString());
    }

    @Test
    public void theDownloadActionFetchesTheAppInTheDeclaredServiceAndOpensTheInstaller() throws Exception {
        MainActivity main = AppDriver.launch();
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
        Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
        final Intent[] install = new Intent[1];
        AppDriver.waitUntil("the installer", new Callable<Boolean>() {
            public Boolean call() {
                install[0] = AppDriver.nextIntent();
                return install[0] != null;
            }
        });
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertTrue(new File(main.getExternalFilesDir(null), "game.apk").length() > 0);
    }

    private static void waitForPing(final String url, final int count) {
        AppDriver.waitUntil(count + " pings of " + url, new Callable<Boolean>() {
            public Boolean call() {
                return Backend.pingCount(url) == count;
            }
        });
    }
}
