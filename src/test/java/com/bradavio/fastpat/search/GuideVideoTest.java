/*
 * Starts the guide-video screen on an emulated Wi-Fi connection against the test backend, checks
 * that its player is preparing the guide URL, fetches that same URL directly to confirm the
 * backend serves it, then taps the player's back button and expects the activity to finish. The
 * network state is set before the activity starts, so the player sees Wi-Fi from its first check.
 */
package com.bradavio.fastpat.search;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bradavio.fastpat.AppDriver;
import com.bradavio.fastpat.R;
import com.bradavio.fastpat.activity.myVideoAcyivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.HttpURLConnection;
import java.net.URL;

import cn.jzvd.JZMediaManager;
import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The guide video screen plays the guide video the backend serves; its back button finishes it. */
@RunWith(RobolectricTestRunner.class)
public class GuideVideoTest {

    /**
     * One constant is both the expected player data source and the URL fetched by hand, so the two
     * checks concern the same file.
     */
    private static final String GUIDE = "http://backend.example/video/video.mp4";

    @Test
    public void playsTheGuideVideoAndBackFinishes() throws Exception {
        AppDriver.startBackend();
        // on Wi-Fi the player starts without asking about mobile data
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        myVideoAcyivity video = (myVideoAcyivity) AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), myVideoAcyivity.class));
        AppDriver.idle(300);
        JZVideoPlayerStandard player = (JZVideoPlayerStandard) video.findViewById(R.id.myvideoplayer);
        assertEquals(JZVideoPlayer.CURRENT_STATE_PREPARING, player.currentState);
        assertEquals(GUIDE, JZMediaManager.getCurrentDataSource());

        // A separate HTTP request shows that the URL the player was given answers 200 with an MP4
        // content type; the connection is closed before the UI is touched again.
        HttpURLConnection served = (HttpURLConnection) new URL(GUIDE).openConnection();
        assertEquals(200, served.getResponseCode());
        assertEquals("video/mp4", served.getContentType());
        served.disconnect();

        player.backButton.performClick();
        assertTrue(video.isFinishing());
    }
}
