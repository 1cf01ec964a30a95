/*
 * Plays one fixed video in full screen with JZVideoPlayerStandard and starts it without waiting
 * for a tap. The player's own back button closes the screen. The system back key goes to the
 * player first, and leaving the screen (onPause) releases every JZVideoPlayer.
 */
package com.bradavio.fastpat.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.bradavio.fastpat.R;

public class myVideoAcyivity extends BaseActivity {
    private JZVideoPlayerStandard videoPlayer;
    private ImageView backImage;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myvideolayout);
        initPlayer();
    }

    public void initPlayer() {
        videoPlayer = (JZVideoPlayerStandard) findViewById(R.id.myvideoplayer);
        videoPlayer.setUp("http://backend.example/video/video.mp4"
                , JZVideoPlayer.SCREEN_WINDOW_FULLSCREEN, "");
        // Simulates a tap on the start button, so playback begins as soon as the screen opens.
        videoPlayer.startButton.performClick();
        videoPlayer.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // JZVideoPlayer.backPress returns true when the player used the key itself, for example to
        // leave full screen; only otherwise does the activity handle back.
        if (!JZVideoPlayer.backPress()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        JZVideoPlayer.releaseAllVideos();
    }


}
