/*
 * Shows one video's detail screen: a header with the player, the author and two native ad slots,
 * above a paged list of related videos into which ad rows are inserted while scrolling. Network
 * and ad callbacks do not touch views; they store results in fields and post numbered messages to
 * uiHandler, which updates the views on the main thread. onCreate reads the intent extras and
 * calls initViews, which wires the views, requests the video detail and starts a timer that
 * reloads the header ads every 20 seconds. The detail response then requests page 0 of the related
 * videos. A shared gold timer view is run or paused by playback actions, scrolling and EventBus
 * events.
 */
package com.bradavio.fastpat.activity;

import android.annotation.SuppressLint;
import android.content.Context;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ad4.quad.base.QuadNativeAd;
import cn.com.ad4.quad.listener.QuadNativeAdLoadListener;
import cn.com.ad4.quad.loader.QuadBannerAdLoader;
import cn.com.ad4.quad.loader.QuadNativeAdLoader;
import cn.com.ad4.quad.sqyhq.QUAD;
import cn.jzvd.JZUserActionStandard;
import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.bumptech.glide.Glide;
import com.bumptech.glide.util.Util;
import com.bumptech.glide.request.RequestOptions;
import com.bradavio.fastpat.R;
import com.bradavio.fastpat.adapter.VideoRelateAdapter;
import com.bradavio.fastpat.api.DataLoader;
import com.bradavio.fastpat.api.JinbiApi;
import com.bradavio.fastpat.http.AuthCallback;
import com.bradavio.fastpat.manager.SharePreferenceManager;
import com.bradavio.fastpat.model.BrowseCount;
import com.bradavio.fastpat.model.CommitGoldResult;
import com.bradavio.fastpat.model.GoldTimerEvent;
import com.bradavio.fastpat.model.VideoDetailInfo;
import com.bradavio.fastpat.model.VideoRelateInfo;
import com.bradavio.fastpat.utils.AppPrefs;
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
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each tap on a related video opens a new instance of this activity, so several instances can be
 * on the back stack, each with its own timer and EventBus registration until it is destroyed.
 */
public class VIdeoDetailActivity extends BaseActivity {


    private String videoDesc ;
    private String videoImageUrl ;
    private String authorIconUrl;
    private String authorName ;
    private String authorUid;
    private JZVideoPlayerStandard videoPlayer;
    private TextView videoDescView;
    private ImageView authorIconView;
    private TextView videoTitleView;
    private ImageView bottomAdImageView;
    /**
     * Starts as an empty string so message 8 always has a string to hand to Glide, even before the
     * bottom ad loader has succeeded.
     */
    private String bottomAdImageUrl = "";
    private TextView bottomAdTitleView;
    private RelativeLayout bottomAdLayout;
    private LinearLayout authorLayout;
    private LinearLayout titleBar;
    private ImageView backButton;
    private View coverView;
    /**
     * Read from the "id" extra; both the detail request and every related-videos request are keyed
     * by it.
     */
    private String videoId = "";
    private View headerView;
    private SwipeRefreshLayout refreshLayout;
    private VideoDetailInfo videoDetail;
    private LoadingDialogHelper loadingDialog;
    private ImageView topAdImageView;
    private TextView topAdNameView;
    private RelativeLayout topAdContainer;
    /**
     * The four touch fields are shared by the top ad and bottom ad touch listeners, so each
     * gesture overwrites the previous one before its click is reported.
     */
    private int touchUpX = 0;
    private int touchUpY = 0;
    private int touchDownX = 0;
    private int touchDownY = 0;

    private RecyclerView recyclerView;
    private VideoRelateInfo relateInfo;
    private Boolean spareFlag = true;
    /**
     * Last page of related videos requested; 0 is the first page. loadNextPage increments it and
     * message 10 decrements it after a failure.
     */
    private int page = 0;
    /**
     * Backing list of the related adapter, on the main thread only. Message 5 rebuilds it with a
     * blank entry at index 0, so 10 fetched videos give a list of 11; ad rows are inserted into it
     * through the adapter.
     */
    private List<VideoRelateInfo.DataBean> relateItems = new ArrayList<VideoRelateInfo.DataBean>();
    /**
     * Guards against requesting a second page while one is still in flight; cleared when a request
     * starts, set again by message 6 or 10.
     */
    private Boolean canLoadMore = true;

    private VideoRelateAdapter relateAdapter;
    /**
     * Screen density as a double, or 1 when DeviceUtils returns an empty string; it scales the
     * fade distance of the title bar.
     */
    private double screenScale ;
    /**
     * Running sum of every vertical dy reported to onScrolled, used as the list's scroll distance
     * from the top.
     */
    private int scrollOffset = 0;
    /**
     * When true, scrolling past the fade distance clicks the player's start button once; the
     * player listener turns it off on pause and back on on resume.
     */
    private Boolean autoPlayEnabled = true;
    private int lastVisiblePos,firstVisiblePos;
    /**
     * atTop is true while scrollOffset is inside the fade distance and lets the gold timer switch
     * to mode 1 only once each time the list scrolls past it.
     */
    private Boolean headerFaded = false,atTop = true;
    private int insertMode = 0;
    private TextView adLabel;
    private TextView spareTextView;
    /**
     * adPosition is the list index where the next ad row goes, lastAdRequestPos the first visible
     * index at the latest downward scroll, lastVisibleItem the last visible index.
     */
    private int adPosition,lastAdRequestPos,spareIntC,preloadPosition,lastVisibleItem = 0;
    private RelativeLayout adContainer;
    private QuadNativeAd topAd;
    private QuadNativeAd bottomAd;
    private QuadNativeAd relateAd;
    /**
     * Set when an ad row has been inserted and its impression not yet reported; onScrolled reports
     * it once the row is reached.
     */
    private boolean adPendingShow = false;
    private QuadBannerAdLoader bannerAdLoader;


    private String topAdImageUrl;
    private Timer adTimer;


    private double adImageWidth,adImageHeight;
    private TimerTask adTimerTask,secondTimerTask;
    private QuadNativeAdLoader topAdLoader;
    private String topAdName;
    private QuadNativeAdLoader bottomAdLoader;
    private QuadNativeAdLoader relateAdLoader;
    private String bottomAdTitle;
    /**
     * Last-visible positions, as strings, at which a related-list ad was already requested, so
     * each position triggers at most one request.
     */
    private List<String> loadedPositions = new ArrayList<>();
    /**
     * Lets the next ad request set insertMode; cleared after a request and set again when the
     * first visible position reaches 12, 22, 32 and so on.
     */
    private Boolean canInsertAd = true;

    /**
     * Simple class name; EventBus events are handled only when their tag equals it.
     */
    private static final String TAG = VIdeoDetailActivity.class.getSimpleName();
    /**
     * Singleton gold timer view, first assigned in onResume; the scroll listener, EventBus
     * handlers and player listener all assume it is set.
     */
    private GoldTimerManager goldProgressView;
    private GoldTimerEvent pendingGoldEvent;
    private Timer secondTimer;
    private Timer spareTimer;
    /**
     * Built by the related ad loader's success callback and read by message 7, which inserts it at
     * adPosition.
     */
    private VideoRelateInfo.DataBean adRelateItem;
    private VideoRelateInfo.DataBean.AuthorBean authorInfo;
    Button spareButton1;
    Button spareButton2;
    Button spareButton3;
    Button spareButton4;
    Button spareButton5;
    Button spareButton6;
    Button spareButton7;
    private int spareIntA,spareIntB;

    // Message codes: 1 video detail loaded, 2/3 top ad loaded/failed, 4 ad refresh tick,
    // 5/6 first/next page of related videos (its videos as obj), 7 related-list ad ready,
    // 8/9 bottom ad loaded/failed, 10 next page of related videos failed or refused
    private Handler uiHandler = new Handler(){
        // Every message first dismisses the loading dialog and stops the refresh spinner, then
        // runs the branch for its code, and finally re-attaches the item touch listener.
        @Override
        public void handleMessage(android.os.Message msg){
            super.handleMessage(msg);
            dismissLoading();
            if(msg.what == 1){
                videoDescView.setText(videoDesc);

                // Message 1 is only sent after videoDetail has been parsed, so its play URL is
                // available here.
                videoPlayer.setUp(videoDetail.getData().getCdn_url(), JZVideoPlayer.SCREEN_WINDOW_NORMAL, "");
                // Glide needs the main thread for these calls; the check skips both image loads
                // otherwise, leaving the player thumbnail and author icon empty.
                if (Util.isOnMainThread()) {
                   Glide.with(getApplicationContext()).load(videoImageUrl)
                        .into(videoPlayer.thumbImageView);
                   Glide.with(getApplicationContext()).load(authorIconUrl)
                            .into(authorIconView);
                }
                coverView.setVisibility(View.GONE);
                videoTitleView.setText(authorName);
                // Starts playback automatically once the detail arrives; autoPlayEnabled lets the
                // first scroll past the fade distance click the start button once more.
                videoPlayer.startButton.performClick();
                autoPlayEnabled = true;
                // The user-action listener is static on the player class, so the instance set most
                // recently receives the events of every player.
                JZVideoPlayerStandard.setJzUserAction(new PlayerEventListener());
            } else if(msg.what == 2){
                topAdContainer.setVisibility(View.VISIBLE);
                // The image, name and impression report are skipped when the URL is empty, but the
                // container is still shown and the touch listener still set.
                if(!topAdImageUrl.equals("")){
                    if(Util.isOnMainThread()){
                        RequestOptions options = new RequestOptions();
                        String density = DeviceUtils.getDensity(VIdeoDetailActivity.this);
                        double scale = Double.parseDouble(density.equals("")?"1":density);
                        // Banner size comes from the display width minus 16 density-scaled pixels
                        // of margin, at a 1280:720 ratio. For example, a width of 1080 at density
                        // 3 gives 1080 - 48 = 1032, and 1032 * 720 / 1280 = 580.5, truncated to
                        // 580.
                        int width = ((WindowManager) (getSystemService(Context.WINDOW_SERVICE))).getDefaultDisplay().getWidth();
                        double realWidth = width - 16 * scale;

                        int height = (int) (realWidth * 720 / 1280);
                        options.fitCenter().placeholder(R.mipmap.banner_zwt).error(R.mipmap.banner_zwt).override((int)realWidth,height);
                        Glide.with(getApplicationContext()).load(topAdImageUrl).apply(options)
                                .into(topAdImageView);
                    }
                    topAdNameView.setText(topAdName);
                    try {
                        // Reports the top ad's impression each time message 2 runs, which is after
                        // every successful reload.
                        topAd.onAdShowed(topAdImageView);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Records the down point and reports a click with both points on release.
                // Returning true consumes every event, so the image gets no other click handling.
                topAdImageView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        switch(motionEvent.getAction())
                        {
                            case MotionEvent.ACTION_DOWN:
                                touchDownX = (int) motionEvent.getX();
                                touchDownY = (int) motionEvent.getY();
                                break;
                            case MotionEvent.ACTION_UP:
                                touchUpX = (int) motionEvent.getX();
                                touchUpY = (int) motionEvent.getY();
                                if(topAd != null){
                                    topAd.onAdClick(VIdeoDetailActivity.this, topAdImageView,""+touchDownX,""+touchDownY,""+touchUpX,""+touchUpY);
                                }
                                break;
                        }
                        return true;
                    }
                });

            } else if(msg.what == 3){
                topAdContainer.setVisibility(View.GONE);
            } else if(msg.what == 4){
                try {
                    loadAds();
                }catch(Exception e){

                }
            }else if(msg.what == 5){
                // Page 0 replaces the whole list and builds a new adapter and layout manager, so
                // the header view is attached to a fresh adapter each time this runs.
                relateItems.clear();
                relateItems.addAll((List<VideoRelateInfo.DataBean>) msg.obj);
                relateItems.add(0, new VideoRelateInfo.DataBean());
                relateAdapter = new VideoRelateAdapter(VIdeoDetailActivity.this,relateItems);
                recyclerView.setLayoutManager(new LinearLayoutManager(VIdeoDetailActivity.this));
                relateAdapter.addHeaderView(headerView);
                recyclerView.setAdapter(relateAdapter);
            }else if(msg.what == 6){
                // Appends a later page. If the adapter does not exist yet, canLoadMore is not set
                // back and stays false.
                relateItems.addAll((List<VideoRelateInfo.DataBean>) msg.obj);
                if(relateAdapter != null){
                    relateAdapter.notifyDataSetChanged();
                    canLoadMore = true;
                }

            }else if(msg.what == 7){
                // The bound is inclusive, so an ad can also go right after the last row; for
                // example, with 11 items adPosition 11 is accepted and 12 is not.
                if(adPosition <= relateItems.size()){
                    relateAdapter.addItem(adPosition,adRelateItem);
                    adPendingShow = true;
                }

            }else if(msg.what == 8){
                // Sizes the bottom banner from adImageWidth and adImageHeight and reports a click
                // with both touch points on release, using the shared touch fields.
                bottomAdLayout.setVisibility(View.VISIBLE);
                RequestOptions options = new RequestOptions();
                options.fitCenter().placeholder(R.mipmap.banner_zwt).error(R.mipmap.banner_zwt).override((int)adImageWidth,(int)adImageHeight);
                Glide.with(getApplicationContext()).load(bottomAdImageUrl).apply(options).into(bottomAdImageView);
                bottomAdTitleView.setText(bottomAdTitle);
                bottomAdLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        switch(motionEvent.getAction())
                        {
                            case MotionEvent.ACTION_DOWN:
                                touchDownX = (int) motionEvent.getX();
                                touchDownY = (int) motionEvent.getY();
                                break;
                            case MotionEvent.ACTION_UP:
                                touchUpX = (int) motionEvent.getX();
                                touchUpY = (int) motionEvent.getY();
                                if(bottomAd != null){
                                    bottomAd.onAdClick(VIdeoDetailActivity.this, bottomAdImageView,""+touchDownX,""+touchDownY,""+touchUpX,""+touchUpY);
                                }
                                break;
                        }
                        return true;
                    }
                });

            } else if(msg.what == 9){
                bottomAdLayout.setVisibility(View.GONE);
            } else if(msg.what == 10){
                // The page asked for is asked for again at the next stop at the bottom.
                page--;
                canLoadMore = true;
                Toast.makeText(VIdeoDetailActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
            }

            // Re-attached after every message once the adapter exists. A tap on the ad row goes to
            // the ad; other taps open another instance of this activity with the extra keys onCreate
            // reads.
            if(relateAdapter!= null){
                relateAdapter.setOnItemTouchListener(new VideoRelateAdapter.VideoRelateTouchListener() {
                    @Override
                    public void onItemTouch(RecyclerView.ViewHolder viewHolder, int position,int downX,int downY,int upX,int upY) {
                        // The position indexes relateItems directly. The ad row is recognised by
                        // the marker id that the related ad callback gives it; any other row opens
                        // its video in a new activity instance.
                        if (relateItems.get(position).getId().equals("广告")) {
                            relateAd.onAdClick(VIdeoDetailActivity.this, recyclerView, downX + "", downY + "", upX + "", upY + "");
                            return;
                        }
                        Intent intent = new Intent(VIdeoDetailActivity.this,VIdeoDetailActivity.class);
                        intent.putExtra("id",relateItems.get(position).getId());
                        intent.putExtra("uid",relateItems.get(position).getAuthor().getUid());
                        intent.putExtra("desc",relateItems.get(position).getTitle());
                        intent.putExtra("video_img",relateItems.get(position).getCover());
                        intent.putExtra("video_icon",relateItems.get(position).getAuthor().getAvatar());
                        intent.putExtra("title",relateItems.get(position).getAuthor().getName());
                        startActivity(intent);
                    }
                });
            }

        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Registers with EventBus before any view exists; onDestroy unregisters it, and the two
        // must stay paired.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videodetaillayout);
        EventBus.getDefault().register(this);
        Intent intent = getIntent();
        // The extra keys match the ones the related-item listener puts, so a related video opens
        // with its id, author and cover already known before its detail arrives.
        videoId = intent.getStringExtra("id");
        videoDesc = intent.getStringExtra("desc");
        videoImageUrl = intent.getStringExtra("video_img");
        authorIconUrl = intent.getStringExtra("video_icon");
        authorName = intent.getStringExtra("title");
        authorUid = intent.getStringExtra("uid");
        initViews();
    }

    @Override
    protected void onResume() {
        // Binds the shared gold timer to this screen's progress view with type "3" and starts it
        // on every resume; onPause stops it again when a token is stored.
        super.onResume();
        goldProgressView = GoldTimerManager.getInstance();
        goldProgressView.bindProgressViewByType(this, R.id.donut_progress, "3");
        goldProgressView.setRunning(true);
    }

    /**
     * Finds every view before any request starts, because the message handler writes to them as
     * soon as a response arrives. The header is inflated on its own and only shown once message 5
     * adds it to the adapter.
     */
    public void initViews(){
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.video_details_pull);
        recyclerView = (RecyclerView) findViewById(R.id.video_details_list);
        headerView = LayoutInflater.from(this).inflate(R.layout.videodetailheadlayout,null);
        videoPlayer = (JZVideoPlayerStandard) headerView.findViewById(R.id.videoplayer);
        videoDescView = (TextView) headerView.findViewById(R.id.video_desc);
        authorIconView = (ImageView) headerView.findViewById(R.id.video_icon);
        videoTitleView = (TextView) headerView.findViewById(R.id.video_title);
        bottomAdImageView = (ImageView) headerView.findViewById(R.id.videoadimg);
        bottomAdTitleView = (TextView) headerView.findViewById(R.id.ad_title);
        bottomAdLayout = (RelativeLayout) headerView.findViewById(R.id.ad_relayout2);
        titleBar = (LinearLayout) findViewById(R.id.title);
        backButton = (ImageView) findViewById(R.id.video_back);
        coverView = headerView.findViewById(R.id.video_bg);
        authorLayout = (LinearLayout) headerView.findViewById(R.id.video_author);
        topAdImageView = (ImageView) headerView.findViewById(R.id.ad_img);
        topAdNameView = (TextView) headerView.findViewById(R.id.ad_name);
        topAdContainer = (RelativeLayout) headerView.findViewById(R.id.ad_relative);

        // Dismissed at the start of every handled message, whatever its code.
        loadingDialog = new LoadingDialogHelper(this, "正在加载...", true);


        refreshLayout.setColorSchemeResources(android.R.color.holo_red_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_green_dark);
        String density = DeviceUtils.getDensity(this);
        // Same density parsing as for the top banner: an empty density counts as 1.
        screenScale = Double.parseDouble(density.equals("")?"1":density);

        // Its response, or any failure to parse it, then requests page 0 of the related videos; a
        // network failure requests nothing further.
        loadVideoDetail(videoId);

        // The first tick runs without delay, so both header ads are requested as soon as the
        // screen opens.
        startAdTimer();



        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        authorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(VIdeoDetailActivity.this,VideoAuthorActivity.class);
                intent.putExtra("uid",authorUid);
                startActivity(intent);
            }
        });

        //加载相关视频下方联盟广告
        refreshLayout.setEnabled(false);
        // Created once here; the scroll listener calls loadAds on it, and each success feeds one
        // ad row through message 7.
        relateAdLoader = QUAD.getNativeAdLoader(this, "RELATE_AD_POSITION_ID",new QuadNativeAdLoadListener() {
            @Override
            public void onAdLoadSuccess(QuadNativeAd quadNativeAd) {
                //广告加载成功逻辑
                quadNativeAd.getContent();
                relateAd = quadNativeAd;

                try {
                    // Builds a row only if the target position is not above the first visible row.
                    // For example, adPosition 5 with first visible 3 passes, while adPosition 5
                    // after scrolling to first visible 8 is dropped.
                    if (adPosition >= lastAdRequestPos ){
                        adRelateItem = new VideoRelateInfo.DataBean();
                        authorInfo = new VideoRelateInfo.DataBean.AuthorBean();

                        // Any of these keys missing throws JSONException, which is caught below,
                        // so no row is built and message 7 is not sent.
                        String title = quadNativeAd.getContent().getString("desc");
                        adRelateItem.setTitle(title);
                        String img = quadNativeAd.getContent().getJSONArray("contentimg").getString(0);
                        adRelateItem.setCover(img);
                        String author = quadNativeAd.getContent().getString("title");
                        authorInfo.setName(author);
                        String authorImg = quadNativeAd.getContent().getString("app_logo");
                        authorInfo.setAvatar(authorImg);
                        adRelateItem.setAuthor(authorInfo);
                        // The marker id is what the item touch listener checks to send taps on
                        // this row to the ad rather than to a video.
                        adRelateItem.setId("广告");

                        Message message = new Message();
                        message.what = 7;
                        uiHandler.sendMessage(message);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }





            }

            @Override
            public void onAdLoadFailed(int i, String s) {
                //广告加载失败逻辑
                Log.e("ad failed: ", String.valueOf(i) + ":" + s);
            }
        });




        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @SuppressLint("NewApi")
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // When scrolling starts, the gold timer is restarted, so a timer paused by other
                // events runs again once the user drags the list.
                super.onScrollStateChanged(recyclerView, newState);
                // Loads the next page only when scrolling has stopped at the very bottom.
                // canLoadMore stays false until a later page arrives and message 6 sets it back to
                // true, or message 10 does on a failure.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && recyclerView.getChildCount() > 0 && !recyclerView.canScrollVertically(1)) {
                    LogUtils.debug("alex", "coupon list has ended");
                    if(!refreshLayout.isRefreshing() && canLoadMore){
                        loadNextPage();
                        canLoadMore = false;
                    }
                }

                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    goldProgressView.setRunning(true);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // lastVisibleItem and lastVisiblePos both get the last visible index; the
                // impression check uses one and the request spacing uses the other.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                lastVisiblePos = layoutManager.findLastVisibleItemPosition();
                firstVisiblePos = layoutManager.findFirstVisibleItemPosition();
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                // Summing dy only holds while every scroll passes through here; a rebuilt list
                // does not reset it.
                scrollOffset = scrollOffset + dy;

               // Title bar fades in over the first 200 scaled pixels of scrolling
               if(scrollOffset <= 0){
                   titleBar.setBackgroundColor(Color.argb(0, 251, 101, 94));
                   atTop = true;
               }else if(scrollOffset > 0 && scrollOffset <= (int)screenScale*200){
                   float alpha = ((float)scrollOffset/((int)screenScale*200))*255;
                   titleBar.setBackgroundColor(Color.argb((int)alpha, 251, 101, 94));
                   headerFaded = true;
                   atTop = true;

               }else {
                   titleBar.setBackgroundColor(Color.argb(255, 251, 101, 94));
                   // Clicks the start button once when the header scrolls out; autoPlayEnabled
                   // stays false until the player is resumed.
                   if(autoPlayEnabled && videoPlayer != null){
                       videoPlayer.startButton.performClick();
                       autoPlayEnabled = false;

                   }

                   // Runs once per pass beyond the fade distance: scrolling back inside it sets
                   // atTop true again, so the next pass sets mode 1 again.
                   if(atTop){
                       goldProgressView.setRunning(true);
                       goldProgressView.setMode(1);
                       atTop = false;
                   }

                   // Ad impressions and requests are handled only while scrolling down and only
                   // after the title bar is fully opaque.
                   if(dy > 0){
                       lastAdRequestPos = firstVisiblePos;
                       if(lastVisibleItem >= adPosition){
                           if(adPendingShow){
                               // Reports the impression at most once per inserted row, once the
                               // row is on screen, and only for positions above 0. adPendingShow is
                               // cleared only after a successful report.
                               if (adPosition > 0){
                                   try {
                                       if (relateAd != null){
                                           relateAd.onAdShowed(VIdeoDetailActivity.this.recyclerView);
                                           adPendingShow = false;
                                           Log.i("show",""+lastAdRequestPos);
                                       }
                                   } catch (JSONException e) {
                                       e.printStackTrace();
                                   }
                               }
                           }

                       }

                       // Request an ad for the related list every few rows while scrolling down
                       if((lastVisiblePos+3) % 6 == 0 && lastVisiblePos != 0){
                           Log.i("adapterNowPos",""+lastVisiblePos);
                           if(canInsertAd){
                               insertMode = 1;
                           }
                           preloadPosition = lastVisiblePos+2;

                           // Marks the position before the request, so an ad that fails to load is
                           // not asked for again at that position.
                           if(!loadedPositions.contains("" + (lastVisiblePos))){
                               if(relateAdLoader != null){
                                   adPosition = lastVisiblePos+2;
                                   loadedPositions.add(""+ (lastVisiblePos));
                                   if (adPosition >= lastAdRequestPos){
                                       relateAdLoader.loadAds();
                                   }
                               }
                               canInsertAd = false;
                           }

                       }else if ((firstVisiblePos-2) % 10 == 0 && firstVisiblePos > 2){
                           canInsertAd = true;
                       }
                  }


               }

            }
        });





    }

    public void loadVideoDetail(String videoId){
        // Success is judged by the errno field; optInt returns 0 when it is missing, so a response
        // without errno is treated as a success.
        JinbiApi.getRequest(HttpUtils.buildUrl("https://open.k.360kan.com/api/server/video/play", this, "", "down", "1", videoId), new AuthCallback() {
            @Override
            public void handleFailure(IOException e, Call call) {

            }

            @Override
            public void handleResponse(String json, String url) {
                try {

                    JSONObject jsonObject = new JSONObject(json);
                    int errno = jsonObject.optInt("errno");

                    if(errno == 0){

                        try {
                            // A parse failure is swallowed, so message 1 is not sent and the
                            // header keeps the values from the intent extras.
                            videoDetail = JsonUtils.fromJson(json, VideoDetailInfo.class);
                            Message message = new Message();
                            message.what = 1;
                            uiHandler.sendMessage(message);

                        } catch (Exception e){

                        }

                    }


                } catch (JSONException e) {

                    e.printStackTrace();
                }

                // Runs after any response, whatever its errno or parse result, so the related list
                // loads even when the detail does not.
                loadRelatedVideos(0);

            }
        });

    }

    /**
     * The page parameter shadows the field; the callbacks use this captured value, not the field.
     */
    public void loadRelatedVideos(final int page){

       JinbiApi.getRequest(HttpUtils.buildPagedUrl(" https://open.k.360kan.com/api/server/video/relate", this, "", "down", "1", videoId, page, ""), new AuthCallback() {
            @Override
            public void handleFailure(IOException e, Call call) {
                // Failures of page 0 post nothing, since no page number needs rolling back; later
                // pages post message 10.
                if(page > 0){
                    uiHandler.sendEmptyMessage(10);
                }
            }

            @Override
            public void handleResponse(String json, String url) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    int errno = jsonObject.optInt("errno");

                    if(errno == 0){
                        relateInfo = JsonUtils.fromJson(json, VideoRelateInfo.class);
                        // The videos go to relateItems in uiHandler, on the main thread the adapter
                        // reads them on: message 5 for page 0, 6 for later pages.
                        if(page == 0){
                            Message message = new Message();
                            message.what = 5;
                            message.obj = relateInfo.getData();
                            uiHandler.sendMessage(message);

                        } else {
                            // Later pages only append. If one arrives before message 5 has created
                            // the adapter, message 6 only appends to the list.
                            Message message = new Message();
                            message.what = 6;
                            message.obj = relateInfo.getData();
                            uiHandler.sendMessage(message);
                        }
                        // Returning here skips the failure message below; only a JSONException or
                        // a non-zero errno reaches it.
                        return;

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if(page > 0){
                    uiHandler.sendEmptyMessage(10);
                }

            }
        });

    }

    /**
     * Called only from the scroll listener once canLoadMore is true; for example, page 2 becomes 3
     * and the request asks for page 3.
     */
    public void loadNextPage(){
        // The page number is incremented before the request; message 10 rolls it back if the
        // request fails.
        page++;
        loadRelatedVideos(page);
    }



    @Override
    public void onBackPressed() {
        // Lets the player handle back first, for example to leave fullscreen; the activity only
        // closes when the player does not consume it.
        if (JZVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * Runs on the main thread from the message handler; the refresh layout is checked for null
     * before use.
     */
    private void dismissLoading(){

        loadingDialog.dismiss();

        if(refreshLayout != null){
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback stops whenever the screen leaves the foreground; the gold timer is paused only
        // when a login token is stored.
        JZVideoPlayer.releaseAllVideos();

        if(!AppPrefs.getToken().equals("")){
            goldProgressView.setRunning(false);
        }

    }

    /**
     * The Timer runs on its own thread, so each tick only posts message 4 and loadAds runs on the
     * main thread. The period is 20000 ms, and onDestroy cancels the timer.
     */
    public void startAdTimer(){

        adTimer = new Timer();
        adTimerTask = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 4;
                uiHandler.sendMessage(message);

            }
        };

        adTimer.schedule(adTimerTask,0,20000);

    }

    /**
     * Builds new top and bottom loaders on every tick. Success stores the ad and its content in
     * fields and posts 2 or 8; failure posts 3 or 9.
     */
    public void loadAds() {
        topAdLoader = QUAD.getNativeAdLoader(this, "TOP_AD_POSITION_ID",new QuadNativeAdLoadListener() {
            @Override
            public void onAdLoadSuccess(QuadNativeAd quadNativeAd) {
                //广告加载成功逻辑
                topAd = quadNativeAd;
                try {
                    // A missing image array throws and no message is posted, so the top slot keeps
                    // whatever it showed before; optString gives an empty name when "title" is
                    // missing.
                    topAdImageUrl = quadNativeAd.getContent().getJSONArray("contentimg").getString(0);
                    topAdName = quadNativeAd.getContent().optString("title");


                    Message message = new Message();
                    message.what = 2;
                    uiHandler.sendMessage(message);

                } catch (JSONException e) {
                    e.printStackTrace();
                }





            }

            @Override
            public void onAdLoadFailed(int i, String s) {
                //广告加载失败逻辑
                Message message = new Message();
                message.what = 3;
                uiHandler.sendMessage(message);
            }
        });
        if(topAdLoader != null){
            topAdLoader.loadAds();
        }

        bottomAdLoader = QUAD.getNativeAdLoader(this, "BOTTOM_AD_POSITION_ID",new QuadNativeAdLoadListener() {
            @Override
            public void onAdLoadSuccess(QuadNativeAd quadNativeAd) {
                //广告加载成功逻辑
                bottomAd = quadNativeAd;
                try {
                    // Unlike the top ad, a JSON error here posts message 9 and hides the bottom
                    // slot.
                    bottomAdImageUrl = quadNativeAd.getContent().getJSONArray("contentimg").getString(0);
                    bottomAdTitle = quadNativeAd.getContent().optString("title");


                    Message message = new Message();
                    message.what = 8;
                    uiHandler.sendMessage(message);

                } catch (JSONException e) {
                    e.printStackTrace();
                    Message message = new Message();
                    message.what = 9;
                    uiHandler.sendMessage(message);
                }





            }

            @Override
            public void onAdLoadFailed(int i, String s) {
                //广告加载失败逻辑
                Message message = new Message();
                message.what = 9;
                uiHandler.sendMessage(message);
            }
        });
        if(bottomAdLoader != null){
            bottomAdLoader.loadAds();
        }

    }


    @Override
    protected void onDestroy() {
        // The ad timer is created in initViews, so it always exists here; cancelling it stops
        // further message 4 posts.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        adTimer.cancel();
    }



    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(GoldTimerEvent event) {
        // The player listener posts events with this class's simple name as tag, so its start
        // events come back here and set the timer running.
        if (event.tag.equals(TAG)) {
            goldProgressView.setRunning(event.isRunning);
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(BrowseCount event) {
        // Only code 200 stores the count and updates the view; the reset at 100 or more is checked
        // whatever the code.
        if(event.getCode() == 200){
            SharePreferenceManager.INSTANCE.saveInt("browseCount", event.getTimes());
            goldProgressView.setEarnedCount(event.getTimes());
        }

        if (goldProgressView.getEarnedCount() >= 100) {
            goldProgressView.reset();

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResponseMsg(CommitGoldResult result) {

        // Handles only browse rewards tagged for this screen. The timer is restarted first; on
        // success a reward dialog is shown and the browse count reloaded, on failure a toast is
        // shown.
        if (result.getDes().equals("browse") && result.getTag().equals(TAG)) {
            Log.i("browse","===========");
            goldProgressView.setRunning(true);
            if(result.getCode() == 200){
                DialogUtils.showGetGoldDialog(this, result.getGold(),AppPrefs.getIncomeTypeName(8));
                DataLoader.loadBrowseCount();
            } else {
                Toast.makeText(this, "金币领取失败", Toast.LENGTH_SHORT).show();
            }
        }



    }


    // Starts or stops the gold timer according to the player's user actions
    class PlayerEventListener implements cn.jzvd.JZUserAction {

        @Override
        public void onEvent(int type, Object url, int screen, Object... objects) {
            // Start, auto-complete start, resume, seek and leaving fullscreen run the timer;
            // pause, playback end and entering fullscreen stop it. Other cases only log.
            switch (type) {
                case ON_CLICK_START_ICON:
                    goldProgressView.setRunning(true);
                    // Posting this event loops back to onReceiveMsg here, because its tag is this
                    // class's simple name.
                    pendingGoldEvent = new GoldTimerEvent("OtherCommodity", true, VIdeoDetailActivity.this.getClass().getSimpleName());
                    EventBus.getDefault().post(pendingGoldEvent);
                    break;
                case ON_CLICK_START_ERROR:
                    Log.i("USER_EVENT", "ON_CLICK_START_ERROR title is : "
                            + (objects.length == 0 ? "" : objects[0])
                            + " url is : " + url
                            + " screen is : " + screen);
                    break;
                case ON_CLICK_START_AUTO_COMPLETE:
                    goldProgressView.setRunning(true);
                    break;
                case ON_CLICK_PAUSE:
                    goldProgressView.setRunning(false);
                    // Turning autoPlayEnabled off keeps the scroll listener from clicking start on
                    // a video the user paused.
                    autoPlayEnabled = false;
                    break;
                case ON_CLICK_RESUME:
                    goldProgressView.setRunning(true);
                    // Resume switches the timer to mode 0, while scrolling past the header
                    // switches it to mode 1.
                    goldProgressView.setMode(0);
                    autoPlayEnabled = true;
                    break;
                case ON_SEEK_POSITION:
                    goldProgressView.setRunning(true);
                    break;
                case ON_AUTO_COMPLETE:
                    goldProgressView.setRunning(false);
                    break;
                case ON_ENTER_FULLSCREEN:
                    goldProgressView.setRunning(false);
                    break;
                case ON_QUIT_FULLSCREEN:
                    goldProgressView.setRunning(true);
                    break;
                case ON_ENTER_TINYSCREEN:
                    Log.i("USER_EVENT", "ON_ENTER_TINYSCREEN title is : "
                            + (objects.length == 0 ? "" : objects[0])
                            + " url is : " + url
                            + " screen is : " + screen);
                    break;
                case ON_QUIT_TINYSCREEN:
                    Log.i("USER_EVENT", "ON_QUIT_TINYSCREEN title is : "
                            + (objects.length == 0 ? "" : objects[0])
                            + " url is : " + url
                            + " screen is : " + screen);
                    break;
                case ON_TOUCH_SCREEN_SEEK_VOLUME:
                    Log.i("USER_EVENT", "ON_TOUCH_SCREEN_SEEK_VOLUME title is : "
                            + (objects.length == 0 ? "" : objects[0])
                            + " url is : " + url
                            + " screen is : " + screen);
                    break;
                case ON_TOUCH_SCREEN_SEEK_POSITION:
                    Log.i("USER_EVENT", "ON_TOUCH_SCREEN_SEEK_POSITION title is : "
                            + (objects.length == 0 ? "" : objects[0])
                            + " url is : " + url
                            + " screen is : " + screen);
                    break;
                case JZUserActionStandard.ON_CLICK_START_THUMB:
                    Log.i("USER_EVENT", "ON_CLICK_START_THUMB title is : "
                            + (objects.length == 0 ? "" : objects[0])
                            + " url is : " + url
                            + " screen is : " + screen);
                    break;
                case JZUserActionStandard.ON_CLICK_BLANK:
                    Log.i("USER_EVENT", "ON_CLICK_BLANK title is : "
                            + (objects.length == 0 ? "" : objects[0])
                            + " url is : " + url
                            + " screen is : " + screen);
                    break;
                default:
                    Log.i("USER_EVENT", "unknow");
                    break;
            }

        }
    }

}
