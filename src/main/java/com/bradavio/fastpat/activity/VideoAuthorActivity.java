/*
 * Shows one author's profile header and a paged list of their videos, mixes native ad items into
 * that list, and drives a shared gold progress timer. requestVideos picks the page,
 * requestVideoList fetches and parses it, and uiHandler applies the result: page 0 rebuilds the
 * adapter, later pages append, and failures show a tappable error view. The scroll listener asks
 * for the next page at the bottom, fades the title bar, and at fixed row intervals loads an ad;
 * uiHandler inserts the ad's item and the scroll listener reports its impression. Events received
 * between onCreate and onDestroy update the earned count and show gold dialogs.
 */
package com.bradavio.fastpat.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ad4.quad.base.QuadNativeAd;
import cn.com.ad4.quad.listener.QuadNativeAdLoadListener;
import cn.com.ad4.quad.loader.QuadNativeAdLoader;
import cn.com.ad4.quad.sqyhq.QUAD;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.util.Util;
import com.bradavio.fastpat.R;
import com.bradavio.fastpat.adapter.VideoAuthorAdapter;
import com.bradavio.fastpat.api.DataLoader;
import com.bradavio.fastpat.api.JinbiApi;
import com.bradavio.fastpat.http.AuthCallback;
import com.bradavio.fastpat.model.BrowseCount;
import com.bradavio.fastpat.model.CommitGoldResult;
import com.bradavio.fastpat.model.VideoauthorInfo;
import com.bradavio.fastpat.utils.AppPrefs;
import com.bradavio.fastpat.utils.DateUtils;
import com.bradavio.fastpat.utils.DeviceUtils;
import com.bradavio.fastpat.utils.DialogUtils;
import com.bradavio.fastpat.utils.HttpUtils;
import com.bradavio.fastpat.utils.JsonUtils;
import com.bradavio.fastpat.utils.LogUtils;
import com.bradavio.fastpat.view.GoldTimerManager;
import com.bradavio.fastpat.view.LoadingDialogHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The list, paging and ad state live in fields shared by the scroll listener, the ad loader
 * callback and uiHandler.
 */
public class VideoAuthorActivity extends BaseActivity {
    /**
     * Simple class name, compared in onResponseMsg with each event's tag so that browse results
     * for other screens are ignored here.
     */
    private static final String tag = VideoAuthorActivity.class.getSimpleName();

    private View  errorView;

    /**
     * Last page asked for, with 0 as the first page; it advances before the request succeeds, so a
     * failed next-page request still moves it on.
     */
    private int     pageIndex       = 0;
    /**
     * Author id from the launching intent's "uid" extra, sent with every page request.
     */
    private String  authorUid       = "";
    private ImageView backButton;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout   refreshLayout;
    private TextView             nameView, descriptionView;
    private ImageView            avatarView, topButton;
    private LinearLayout         titleBar;
    private int totalScrollY;
    /**
     * Latest ad from the loader; item clicks and the impression report go through it.
     */
    private QuadNativeAd     nativeAd;
    /**
     * List item built from the ad's content and inserted into the list by message 4.
     */
    private VideoauthorInfo.DataBean.ListBean       adBean;
    private View                  loadingView;
    /**
     * List handed to the adapter on each first page and read by position in the item touch
     * listener.
     */
    private List<VideoauthorInfo.DataBean.ListBean> videoAuthorList              = new ArrayList<>();
    /**
     * Screen density as a number, 1 when DeviceUtils gives an empty string; it scales the title
     * bar fade distance.
     */
    private double                                  screenScale;
    /**
     * True from the moment an ad item is inserted until its impression is reported.
     */
    private boolean                                 adReady                      = false;
    private VideoauthorInfo       videoInfo;
    private GoldTimerManager      progressHelper;
    private VideoAuthorAdapter               adapter;
    /**
     * canLoadMore blocks a second next-page request while one is pending: the scroll listener
     * clears it and messages 2 and 3 set it again.
     */
    private Boolean                canLoadMore = true, allowAdRequest = true;
    /**
     * Lets the top button be shown only the first time the last visible row is 7.
     */
    private Boolean               showTopButton                = true;
    /**
     * Network and ad callbacks post codes here so that list and view work runs on the thread that
     * created the activity: 1 first page loaded, 2 next page loaded (each with its videos as obj),
     * 3 request failed or refused, 4 ad item ready. Every code first ends the loading dialog and
     * refresh spinner.
     */
    private Handler uiHandler    = new Handler() {
        @Override
        public void handleMessage (Message msg) {
            super.handleMessage(msg);
            stopLoading();
            if (msg.what == 1) {
                // A first page replaces the whole list, so a pull-to-refresh drops earlier pages
                // and any inserted ad item.
                videoAuthorList.clear();
                videoAuthorList.addAll((List<VideoauthorInfo.DataBean.ListBean>) msg.obj);
                //add empty object
                videoAuthorList.add(0, new VideoauthorInfo.DataBean.ListBean());
                loadingView.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                RequestOptions options = new RequestOptions();
                options.fitCenter().placeholder(R.mipmap.mcommodity_zwt).
                        error(R.mipmap.mcommodity_zwt);
                // Avatar, name and description come from the videoInfo field that the response
                // callback set just before posting this message.
                Glide.with(VideoAuthorActivity.this.getApplicationContext())
                        .load(videoInfo.getData().getAuthorInfo().getAvatar())
                        .apply(options).into(avatarView);
                nameView.setText(videoInfo.getData().getAuthorInfo().getName());
                descriptionView.setText(videoInfo.getData().getAuthorInfo().getDescription());
                // A new adapter with the header is built on every first-page load; later pages
                // reuse it through notifyDataSetChanged.
                adapter = new VideoAuthorAdapter(VideoAuthorActivity.this, videoAuthorList);
                recyclerView.setLayoutManager(new LinearLayoutManager(VideoAuthorActivity.this));
                adapter.addHeaderView(headerView);
                recyclerView.setAdapter(adapter);
            } else if (msg.what == 2) {
                // Later pages go after whatever is already in the list, ad item included; if no
                // first page has built the adapter yet, the items are kept but canLoadMore is not
                // set again.
                videoAuthorList.addAll((List<VideoauthorInfo.DataBean.ListBean>) msg.obj);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                    canLoadMore = true;
                }
            } else if (msg.what == 3) {
                loadingView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                // the bottom may ask for a next page again once the tap has reloaded the list
                canLoadMore = true;
                errorView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick (View v) {
                        requestVideos(true);
                    }
                });
            } else if (msg.what == 4) {
                // With 10 items and adPosition 11, for example, the ad is not inserted and adReady
                // stays false, so no impression is reported for it.
                if (adPosition <= videoAuthorList.size()) {
                    adapter.addItem(adPosition, adBean);
                    adReady = true;
                }
            }
            // An isEnd of 1 from the server marks the last page; it is checked after every
            // message, so the adapter learns there is no more as soon as that page is in.
            if (videoInfo != null && videoInfo.getData().getIsEnd() == 1 && adapter != null) {
                adapter.setNoMore(true);
            }
            if (adapter != null) {
                // The listener is set again on every message and looks up videoAuthorList by the
                // adapter position it is given.
                adapter.setOnItemTouchListener(new VideoAuthorAdapter.VideoItemTouchListener() {
                    @Override
                    public void onItemTouch (RecyclerView.ViewHolder vh, int pos, int downX, int downY,
                            int upX, int upY) {
                        // An item carrying the marker id that onAdLoadSuccess gives ad items
                        // passes the touch coordinates to the ad as strings; any other item opens
                        // the detail screen with its video and author fields as extras.
                        if (videoAuthorList.get(pos).getId().equals("广告")) {
                            nativeAd.onAdClick(VideoAuthorActivity.this, recyclerView, downX + "",
                                    downY + "", upX + "", upY + "");
                        } else {
                            Intent intent = new Intent(VideoAuthorActivity.this,
                                    VIdeoDetailActivity.class);
                            intent.putExtra("id", videoAuthorList.get(pos).getId());
                            intent.putExtra("uid", videoAuthorList.get(pos).getAuthor().getUid());
                            intent.putExtra("desc", videoAuthorList.get(pos).getTitle());
                            intent.putExtra("video_img", videoAuthorList.get(pos).getCover());
                            intent.putExtra("video_icon", videoAuthorList.get(pos).getAuthor()
                                    .getAvatar());
                            intent.putExtra("title", videoAuthorList.get(pos).getAuthor().getName());
                            startActivity(intent);
                        }

                    }
                });
            }

        }
    };
    private int                   totalItemCount, pastVisiblesItems, visibleItemCount,
            visibleEndIndex;
    private int                   firstVisibleItem;
    /**
     * adPosition is the list index for the next ad, 2 past the row that triggered it;
     * lastAdShownPosition is the first visible row at the last downward scroll.
     */
    private int                   adPosition   = 0, lastVisibleItem, adSlotFlag = 0,
            lastAdShownPosition, adPreloadPosition;
    private View                  headerView;
    private QuadNativeAdLoader    nativeAdLoader;
    private LoadingDialogHelper   loadingDialog;
    private VideoauthorInfo.DataBean.ListBean.AuthorBean adAuthor;

    /**
     * Trigger rows, as strings, that already started an ad load, so scrolling past the same row
     * again starts no second load.
     */
    private List<String>          requestedAdPositions = new ArrayList<>();

    @Override
    protected void onCreate (@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videoprotallayout);
        // Registered here and unregistered in onDestroy, so both @Subscribe methods get events for
        // the whole life of the activity.
        EventBus.getDefault().register(this);
        // Null when the intent has no "uid" extra; it is passed on unchanged to the URL builder.
        authorUid = getIntent().getStringExtra("uid");
        initViews();
    }

    @Override
    protected void onResume () {
        super.onResume();
        // The timer manager is a shared instance; each resume binds this screen's progress view
        // with type "2" and starts it, and onPause may stop it again.
        progressHelper = GoldTimerManager.getInstance();
        progressHelper.bindProgressViewByType(this, R.id.donut_progress, "2");
        progressHelper.setRunning(true);

    }

    public void initViews () {
        // Inflated without a parent; the header is attached to the adapter only when message 1
        // builds it.
        headerView = LayoutInflater.from(this).inflate(R.layout.videoheardlayout, null);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.videopull);
        backButton = (ImageView) findViewById(R.id.video_back);
        avatarView = (ImageView) headerView.findViewById(R.id.protal_img);
        nameView = (TextView) headerView.findViewById(R.id.protal_name);
        topButton = (ImageView) findViewById(R.id.video_top);
        errorView = findViewById(R.id.layout_error);
        loadingView = findViewById(R.id.layout_loading);
        recyclerView = (RecyclerView) findViewById(R.id.protal_list);
        titleBar = (LinearLayout) findViewById(R.id.video_title);
        descriptionView = (TextView) headerView.findViewById(R.id.protal_description);
        loadingDialog = new LoadingDialogHelper(this, "正在加载...", true);
        refreshLayout.setColorSchemeResources(android.R.color.holo_red_dark,
                android.R.color.holo_orange_dark, android.R.color.holo_green_dark);
        requestVideos(true);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                finish();
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh () {
                requestVideos(true);
            }
        });
        String density = DeviceUtils.getDensity(this);
        // An empty string would make parseDouble throw, so the density falls back to 1.
        if (density.equals("")) {
            density = "1";
        }
        screenScale = Double.parseDouble(density);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged (RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Dragging restarts the gold timer whenever it was stopped.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    progressHelper.setRunning(true);
                }
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // The bottom is reached when the list has rows and cannot scroll further down;
                    // a next page is requested only if no refresh is running and no earlier
                    // next-page request is pending.
                    if (recyclerView.getChildCount() > 0
                            && !recyclerView.canScrollVertically(1)) {
                        LogUtils.debug("devlog", "coupon list has ended");
                        if (!refreshLayout.isRefreshing() && canLoadMore) {
                            requestVideos(false);
                            canLoadMore = false;
                        }
                    }
                }
            }

            @Override
            public void onScrolled (RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView
                        .getLayoutManager();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
                visibleEndIndex = linearLayoutManager.findLastVisibleItemPosition();
                // The test is for exactly 7, so a fling that skips that index does not show the
                // button.
                if (visibleEndIndex == 7 && showTopButton) {
                    topButton.setVisibility(View.VISIBLE);
                    showTopButton = false;
                    topButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick (View v) {
                            recyclerView.scrollToPosition(0);
                            recyclerView.smoothScrollToPosition(0);
                            topButton.setVisibility(View.GONE);
                            totalScrollY = 0;
                            titleBar.setBackgroundColor(Color.argb(0, 251, 101, 94));
                        }
                    });
                }
                totalScrollY += dy;
                // fade the title bar in over the first 220 * density pixels of scrolling
                if (totalScrollY <= 0) {
                    titleBar.setBackgroundColor(Color.argb(0, 251, 101, 94));
                } else if (totalScrollY > 0
                        && totalScrollY <= (int) screenScale * 220) {
                    // (int)screenScale truncates the density: at 2.0 the range is 440 px, and a
                    // totalScrollY of 110 gives 110 / 440 * 255 = 63.75, so alpha 63; at 1.5 the
                    // range is only 220 px.
                    float alpha = (float) totalScrollY / ((int) screenScale * 220) * 255;
                    titleBar.setBackgroundColor(Color.argb((int) alpha, 251, 101, 94));
                } else {
                    titleBar.setBackgroundColor(Color.argb(255, 251, 101, 94));
                }
                if (dy > 0) {
                    // Only downward scrolls touch the ad state, and lastAdShownPosition follows
                    // the first visible row.
                    lastAdShownPosition = firstVisibleItem;
                    // The impression is reported once per inserted ad, because adReady is cleared
                    // here. It is only reported once the ad's slot is at or above the last
                    // visible row, i.e. on screen.
                    if (visibleEndIndex >= adPosition
                            && adReady && adPosition > 0) {
                        try {
                            if (nativeAd != null) {
                                nativeAd.onAdShowed(recyclerView);
                                adReady = false;
                                Log.i("show", lastAdShownPosition + "");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Trigger rows are last visible indexes 3, 9, 15 and so on, which put the ad
                    // at 5, 11, 17.
                    if ((lastVisibleItem + 3) % 6 == 0 && lastVisibleItem != 0) {
                        Log.i("adapterNowPos", lastVisibleItem + "");
                        if (allowAdRequest) {
                            adSlotFlag = 1;
                        }
                        adPreloadPosition = lastVisibleItem + 2;
                        // A trigger row starts at most one load for the life of the activity,
                        // because its string stays in requestedAdPositions even after a refresh.
                        if (!requestedAdPositions.contains(lastVisibleItem + "")) {
                            if (nativeAdLoader != null) {
                                adPosition = lastVisibleItem + 2;
                                requestedAdPositions.add(lastVisibleItem + "");
                                // The load also needs the slot to be at or below the first visible
                                // row and DateUtils.isExpiredOverThreeDays to return true; when
                                // either fails, the row is still marked as requested.
                                if (adPosition >= lastAdShownPosition && DateUtils.isExpiredOverThreeDays()) {
                                    nativeAdLoader.loadAds();
                                }
                            }
                            allowAdRequest = false;
                        }
                    } else if ((firstVisibleItem - 2) % 10 == 0 && firstVisibleItem > 2) {
                        allowAdRequest = true;
                    }
                }
            }
        });
        // The loader's callbacks fill the ad fields that the scroll listener and uiHandler read.
        nativeAdLoader = QUAD.getNativeAdLoader(this, "YOUR_AD_SLOT_ID", new QuadNativeAdLoadListener() {

            @Override
            public void onAdLoadSuccess (QuadNativeAd ad) {
                ad.getContent();
                // nativeAd is replaced on every successful load, even when no item gets built, so
                // clicks and impressions go to the latest ad.
                nativeAd = ad;
                try {
                    // An ad whose slot is above the first visible row at the last downward scroll
                    // is not built, since that part of the list has been scrolled past.
                    if (adPosition >= lastAdShownPosition) {
                        adBean = new VideoauthorInfo.DataBean.ListBean();
                        adAuthor = new VideoauthorInfo.DataBean.ListBean.AuthorBean
                                ();
                        // A missing key or an empty contentimg array throws JSONException, and the
                        // ad is dropped without message 4.
                        adBean.setTitle(ad.getContent().getString("desc"));
                        adBean.setCover(ad.getContent().getJSONArray("contentimg").getString(0));
                        adAuthor.setName(ad.getContent().getString("title"));
                        adAuthor.setAvatar(ad.getContent().getString("app_logo"));
                        adBean.setAuthor(adAuthor);
                        adBean.setId("广告");
                        Message msg = new Message();
                        msg.what = 4;
                        uiHandler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAdLoadFailed (int i, String s) {
                Log.e("ad failed: ", i + ":" + s);
            }
        });
    }

    /**
     * A fresh load restarts at page 0, so uiHandler replaces the list; otherwise the next page is
     * requested and appended. After pages 0 and 1, for example, reaching the bottom requests page
     * 2.
     */
    public void requestVideos (Boolean loadFresh) {
        if (loadFresh) {
            pageIndex = 0;
        } else {
            pageIndex = pageIndex + 1;
        }
        requestVideoList(pageIndex, authorUid);
    }


    @Override
    protected void onPause () {
        super.onPause();
        // The timer is stopped on pause only when a login token is stored; with an empty token it
        // keeps running.
        if (!AppPrefs.getToken().equals("") && progressHelper != null) {
            progressHelper.setRunning(false);
        }
    }

    public void requestVideoList (final int pageNo, String uid) {
        // pageNo is final because the response callback uses it to choose between message 1 and
        // message 2.
        String url = HttpUtils.buildPagedUrl("https://open.k.360kan.com/api/server/video/protal", this, "", "down", "1", "", pageNo, uid);
        JinbiApi.getRequest(url, new AuthCallback() {
            @Override
            public void handleFailure (IOException e, Call call) {
                // A network failure is shown the same way as a refused or unparsable response,
                // through message 3.
                Message msg = new Message();
                msg.what = 3;
                uiHandler.sendMessage(msg);
            }

            @Override
            public void handleResponse (String response, String url) {
                JSONObject msgJson;
                try {
                    msgJson = new JSONObject(response);
                    // optInt returns 0 when "errno" is missing, so the parsed errno is checked
                    // again. If either errno is nonzero or the JSON is invalid, message 3 shows
                    // the error view.
                    int errno = msgJson.optInt("errno");
                    if (errno == 0) {
                        videoInfo = JsonUtils.fromJson(response, VideoauthorInfo.class);
                        if (videoInfo.getErrno() == 0) {
                            // The videos go to the list in uiHandler, on the main thread the
                            // adapter reads it on; the page is the one this request asked for.
                            Message msg = new Message();
                            msg.what = pageNo == 0 ? 1 : 2;
                            msg.obj = videoInfo.getData().getList();
                            uiHandler.sendMessage(msg);
                            // Without this return the success path would fall through to message 3
                            // and show the error view over the list.
                            return;
                        }
                    }//end of checking errno == 0
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                uiHandler.sendEmptyMessage(3);
            }
        });
    }

    private void stopLoading () {
        // Called on every uiHandler message, so dismiss runs whether or not the dialog is showing.
        loadingDialog.dismiss();
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg (BrowseCount browseCount) {
        // Only a 200 answer updates the earned count, but the reset check below runs on every
        // event.
        if (browseCount.getCode() == 200) {
            progressHelper.setEarnedCount(browseCount.getTimes());
        }
        //reset once the count reaches 100
        if (progressHelper.getEarnedCount() >= 100) {
            progressHelper.reset();
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResponseMsg (CommitGoldResult result) {
        // A "native4" result with code 200 shows the stored coin total; a "browse" result tagged
        // for this screen restarts the timer and shows either the gold earned or a failure toast.
        // Both success cases fetch the browse count again.
        if (result.getCode() == 200 && result.getDes().equals("native4")) {
            DialogUtils.showGetGoldDialog(this, Integer.valueOf(AppPrefs.getCoin()), AppPrefs
                    .getIncomeTypeName(2));
            DataLoader.loadBrowseCount();
        }
        if (result.getDes().equals("browse") && result.getTag().equals(tag)) {
            progressHelper.setRunning(true);
            if (result.getCode() == 200) {
                DialogUtils.showGetGoldDialog(this, result.getGold(), AppPrefs.getIncomeTypeName(8));
                DataLoader.loadBrowseCount();
            } else {
                Toast.makeText(this, "金币领取失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onDestroy () {
        super.onDestroy();
        // Unregistered here so no later event reaches the dialogs or the timer of a destroyed
        // screen.
        EventBus.getDefault().unregister(this);
        if (Util.isOnMainThread()) {
            // Glide throws for a destroyed activity (as this one is by now, its requests stopped
            // by Glide's own lifecycle), so it is only asked while the activity is not.
            if (!this.isFinishing() && !this.isDestroyed()) {
                Glide.with(this).pauseRequests();
            }
        }

        // stopLoading ends the dialog only when a message arrives, so it is dismissed here in case
        // none arrived before the activity closed.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }
}
