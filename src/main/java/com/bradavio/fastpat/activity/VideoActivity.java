/*
 * Shows short-video channels as scrollable tabs over a ViewPager and keeps the shared browse-gold
 * timer in step with events. initViews binds the views and the GoldTimerManager singleton, then
 * loadChannels requests the channel list. Its callback fills tabInfo and fragments and messages
 * handler, which builds the pager on the main thread or shows a retryable error view. The parsed
 * channel list is also posted sticky on EventBus. Timer state, browse counts and reward results
 * arrive as EventBus events between onCreate and onDestroy.
 */
package com.bradavio.fastpat.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.bradavio.fastpat.R;
import com.bradavio.fastpat.adapter.VideoTabPagerAdapter;
import com.bradavio.fastpat.api.DataLoader;
import com.bradavio.fastpat.api.JinbiApi;
import com.bradavio.fastpat.fragment.VideoFragment;
import com.bradavio.fastpat.http.AuthCallback;
import com.bradavio.fastpat.manager.SharePreferenceManager;
import com.bradavio.fastpat.model.BrowseCount;
import com.bradavio.fastpat.model.CommitGoldResult;
import com.bradavio.fastpat.model.GoldTimerEvent;
import com.bradavio.fastpat.model.VideoTabInfo;
import com.bradavio.fastpat.utils.AppPrefs;
import com.bradavio.fastpat.utils.DialogUtils;
import com.bradavio.fastpat.utils.HttpUtils;
import com.bradavio.fastpat.utils.JsonUtils;
import com.bradavio.fastpat.utils.TabLayoutUtils;
import com.bradavio.fastpat.view.GoldTimerManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoActivity extends BaseActivity {

    private TabLayout tabLayout;                     //Tab
    private ViewPager viewPager;                     //viewPager
    private View loadingLayout;
    private View errorLayout;
    private ImageView backButton;                    //返回按钮
    /**
     * Compared with the tag of GoldTimerEvent and CommitGoldResult events, so events meant for
     * other screens are ignored here.
     */
    private static final String TAG = VideoActivity.class.getSimpleName();
    private GoldTimerManager progressView;
    /**
     * Written in the request callback and read by handler; null until the first answer arrives.
     */
    private VideoTabInfo tabInfo;
    /**
     * One VideoFragment per channel, created by index; each successful load replaces the list.
     */
    private List<Fragment> fragments;
    private VideoTabPagerAdapter pagerAdapter;
    /**
     * Builds the tab pager once channels have loaded. Message 1 with a non-null tabInfo is the
     * only trigger, and it runs here because it changes views. Message 2 (no channels) shows the
     * error view, which retries on a tap.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                if (tabInfo != null) {
                    // The adapter gets both fragments and tabInfo, and setupWithViewPager then
                    // builds the tabs from the adapter's page titles before their widths are
                    // fitted to the text.
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    pagerAdapter = new VideoTabPagerAdapter(
                            fragmentManager,
                            fragments,
                            tabInfo);
                    viewPager.setAdapter(pagerAdapter);
                    tabLayout.setupWithViewPager(viewPager);
                    tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                    TabLayoutUtils.fitTabWidthsToText(tabLayout, VideoActivity.this);
                    loadingLayout.setVisibility(View.GONE);
                }
            } else if (msg.what == 2) {
                loadingLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                // Each tap hides the error, shows loading and calls loadChannels again, whose
                // answer sends message 1 or 2 anew; the listener is set again on every message 2.
                errorLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        errorLayout.setVisibility(View.GONE);
                        loadingLayout.setVisibility(View.VISIBLE);
                        loadChannels();
                    }
                });
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_layout);
        EventBus.getDefault().register(this);
        initViews();
    }

    public void initViews() {
        tabLayout = (TabLayout) findViewById(R.id.video_tab);
        viewPager = (ViewPager) findViewById(R.id.video_viewpager);
        loadingLayout = findViewById(R.id.loading_layout);
        errorLayout = findViewById(R.id.error_layout);
        backButton = (ImageView) findViewById(R.id.special_back);
        progressView = GoldTimerManager.getInstance();
        // Binds the shared timer to this layout's donut view with type "2". It is not started
        // here; GoldTimerEvent events carrying this TAG set its running state.
        progressView.bindProgressViewByType(this, R.id.donut_progress, "2");
        loadChannels();
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * 获取短视频channel
     */
    public void loadChannels() {
        String urlPath = HttpUtils.buildUrl("https://open.k.360kan.com/api/server/video/channel", this, "", "down", "1", "");
        JinbiApi.getRequest(urlPath, new AuthCallback() {
            @Override
            public void handleFailure(IOException exception, Call call) {
                handler.sendEmptyMessage(2);
            }

            @Override
            public void handleResponse(String jsonString, String url) {
                // tabInfo is replaced on every answer, retries included, before errno is checked.
                tabInfo = JsonUtils.fromJson(jsonString, VideoTabInfo.class);
                // errno 0 means success. Otherwise no fragments are built and message 2 shows the
                // error view.
                if (tabInfo.getErrno() == 0) {
                    fragments = new ArrayList<>();
                    // Fragments get only their position, so three channels give
                    // VideoFragment.newInstance(0), (1) and (2) and carry no channel data
                    // themselves.
                    for (int i = 0; i < tabInfo.getData().size(); i++) {
                        fragments.add(VideoFragment.newInstance(i));
                    }
                    // fragments and tabInfo are assigned before the message is sent, so handler
                    // finds both set when it builds the pager.
                    Message msg = new Message();
                    msg.what = 1;
                    handler.sendMessage(msg);
                    // postSticky keeps the latest tabInfo on the bus, so subscribers that register
                    // after this still receive it.
                    EventBus.getDefault().postSticky(tabInfo);
                } else {
                    handler.sendEmptyMessage(2);
                }

            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 短视频浏览时间GoldTimer
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(GoldTimerEvent goldTimerEvent) {
        // Only events whose tag equals this class's TAG start or stop the timer.
        if (goldTimerEvent.tag.equals(TAG)) {
            progressView.setRunning(goldTimerEvent.isRunning);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(BrowseCount browseCount) {
        // Code 200 stores the count under browseCount and puts it on the timer; an earned count of
        // 100 or more then resets the timer, whether or not this event changed it.
        if (browseCount.getCode() == 200) {
            SharePreferenceManager.INSTANCE.saveInt("browseCount", browseCount.getTimes());
            progressView.setEarnedCount(browseCount.getTimes());
        }
        if (progressView.getEarnedCount() >= 100) {
            progressView.reset();
        }
    }

    /**
     * 浏览时间到了返回赚钱信息，获取收益
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResponseMsg(CommitGoldResult result) {
        // Only browse rewards for this TAG act here. The timer restarts either way. On code 200
        // the gold dialog shows with income type 8 and the browse count is reloaded; otherwise a
        // failure toast appears.
        if (result.getDes().equals("browse") && result.getTag().equals(TAG)) {
            Log.i("browse", "===========");
            progressView.setRunning(true);
            if (result.getCode() == 200) {
                DialogUtils.showGetGoldDialog(VideoActivity.this, result.getGold(), AppPrefs.getIncomeTypeName(8));
                DataLoader.loadBrowseCount();
            } else {
                Toast.makeText(VideoActivity.this, "金币领取失败", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
