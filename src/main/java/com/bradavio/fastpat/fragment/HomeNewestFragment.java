/*
 * Runs a home feed screen: header views for a slide banner, an icon grid, a ranking strip and a
 * today strip sit above a paged commodity list, with a brand strip as footer. initViews requests
 * the index data, indexCallback fills slideUrls and asks for page 1, and articleCallback hands
 * each page to uiHandler as message 1, or message 7 on failure. Message 1 builds every adapter on
 * the first load and only refreshes them afterwards. The scroll listener tracks visible positions
 * to load more pages and to place native ad rows, and two timers show a rotating notice. Network
 * callbacks and timers never touch views themselves; they post what codes to uiHandler.
 */
package com.bradavio.fastpat.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.ad4.quad.base.QuadNativeAd;
import cn.com.ad4.quad.listener.QuadNativeAdLoadListener;
import cn.com.ad4.quad.loader.QuadNativeAdLoader;
import cn.com.ad4.quad.sqyhq.QUAD;

import com.google.gson.JsonSyntaxException;
import com.sq.banner.Banner;
import com.bradavio.fastpat.MagicCouponApplication;
import com.bradavio.fastpat.R;
import com.bradavio.fastpat.adapter.HotAdapter;
import com.bradavio.fastpat.adapter.IconGridAdapter;
import com.bradavio.fastpat.adapter.IndexMovingAdapter;
import com.bradavio.fastpat.adapter.MixedCommodityAdapter;
import com.bradavio.fastpat.adapter.TodayBuyAdapter;
import com.bradavio.fastpat.activity.CommodityDetailsActivity;
import com.bradavio.fastpat.activity.FuncSpecialActivity;
import com.bradavio.fastpat.activity.HomeLabelActivity;
import com.bradavio.fastpat.activity.ShoppingCartActivity;
import com.bradavio.fastpat.activity.SpecialActivity;
import com.bradavio.fastpat.activity.SplashActivity;
import com.bradavio.fastpat.activity.TakeApprenticeActivity;
import com.bradavio.fastpat.activity.TodayActivity;
import com.bradavio.fastpat.activity.WebActivity;
import com.bradavio.fastpat.api.DataLoader;
import com.bradavio.fastpat.api.JinbiApi;
import com.bradavio.fastpat.http.AuthCallback;
import com.bradavio.fastpat.http.MainThreadCallback;
import com.bradavio.fastpat.model.CommitGoldResult;
import com.bradavio.fastpat.model.CommodityInfo;
import com.bradavio.fastpat.model.GoldCommitInfo;
import com.bradavio.fastpat.model.GoldTimerEvent;
import com.bradavio.fastpat.model.IndexMovingInfo;
import com.bradavio.fastpat.model.MainTabEvent;
import com.bradavio.fastpat.model.MsgInfo;
import com.bradavio.fastpat.utils.AppPrefs;
import com.bradavio.fastpat.utils.DateUtils;
import com.bradavio.fastpat.utils.DialogUtils;
import com.bradavio.fastpat.utils.GlideImageLoader;
import com.bradavio.fastpat.utils.JsonUtils;
import com.bradavio.fastpat.utils.LogUtils;
import com.bradavio.fastpat.view.CampaignDialog;
import com.bradavio.fastpat.view.FeedRootRecyclerView;
import com.bradavio.fastpat.view.LoadingDialogHelper;
import com.bradavio.fastpat.view.MyGridView;
import com.bradavio.fastpat.view.MyPageIndicator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeNewestFragment extends Fragment {

    /**
     * Saved in onAttach and used to build adapters, dialogs and intents, so it is only valid after
     * attachment.
     */
    private Context context;
    /**
     * Tab id read from the arguments in onCreate and passed as the "tag" extra whenever
     * HomeLabelActivity is opened; stays 0 when the fragment has no arguments.
     */
    private int tabTag;
    /**
     * Argument key shared by newInstance and onCreate; the value goes in as a Serializable and
     * onCreate casts it back to Integer.
     */
    public static String tabKey = "tab_fragment";
    /**
     * Update-time tip, taken in initViews and again on each pull refresh, then written into the
     * footer's time text when a page arrives.
     */
    private String newsTime;
    private static final int bannerIntervalMs = 5000;

    /**
     * Built in onCreate and bound to the thread that runs onCreate; callbacks and timers post
     * message codes here so every view change happens on that thread.
     */
    Handler uiHandler = null;
    private CommodityInfo commodityInfo;
    /**
     * Page the next load-more request asks for; pull refresh and the error retry reset it to 1,
     * and message 1 raises it after each accepted page.
     */
    private int pageNum = 1;

    private Boolean firstLoad = true;
    /**
     * Chooses how message 1 treats a page: 0 (set in initViews) builds adapters and headers, 2
     * (pull refresh) and 3 (load more) only refresh what the 0 pass built.
     */
    private int loadMode = 0;
    private int firstVisiblePos = 0;
    private int itemCount;

    private TextView makeMoneyUsage;
    private View loadingLayout;
    private View emptyLayout;
    private View errorLayout;
    private Banner homeBanner;
    /**
     * Cover images of the index slides, rebuilt by indexCallback on every successful index
     * response and handed to the banner by message 1.
     */
    private List<String> slideUrls = new ArrayList<>();
    private MyGridView funcGrid;
    private CampaignDialog msgDialog;
    private SwipeRefreshLayout refreshLayout;
    private FeedRootRecyclerView commodityList;
    private MixedCommodityAdapter commodityAdapter;
    private LoadingDialogHelper loadingDialog;
    private int lastVisiblePos;
    private TextView noticeView;

    private List<String> pendingList = new ArrayList<>();
    private List<String> seenItems = new ArrayList<>();
    /**
     * 1 when the latest page reported isToEnd; the no-more footer is shown only when this is 1
     * during a load-more page.
     */
    private int endFlag = 0;
    /**
     * Values of lastVisiblePos, as strings, where an ad load has already been started; a repeat
     * trigger at the same position is skipped until page 1 clears the list.
     */
    private List<String> adPositions = new ArrayList<>();
    /**
     * Lets the scroll listener set adType to 1; cleared right after an ad trigger and set again
     * once the first visible row passes the next re-arm position.
     */
    private Boolean canLoadAd = true;
    /**
     * True for a page-1 reload and false for load-more; its initial true keeps the very first page
     * in loadMode 0.
     */
    private Boolean refreshing = true;
    /**
     * Most recently loaded native ad, used both to report an impression on scroll and to report
     * clicks on the ad row.
     */
    private QuadNativeAd nativeAd;
    private QuadNativeAdLoader nativeAdLoader;
    /**
     * True while the back-to-top button is hidden and may be shown again; it goes false once the
     * button appears and true again when row 0 is visible.
     */
    private Boolean backTopEnabled = true;
    private ImageView backTopImage;
    private GoldTimerEvent goldEvent;
    private TimerTask noticeTask;
    private Timer noticeTimer;
    private TimerTask hideTask;
    private Timer hideTimer;
    /**
     * Set when message 3 inserts an ad row and cleared once the impression for that row is
     * reported, so each inserted row is reported at most once.
     */
    private Boolean adShown = false;
    private int nextAdPos;
    /**
     * On page 1 this is a blank object filling the five leading slots; onAdLoadSuccess replaces it
     * with the ad row that messages 3 and 4 insert.
     */
    private CommodityInfo.DataBeanX.DataBean adCommodity;
    /**
     * Filled by generateNotice on the timer thread and shown by message 5.
     */
    private String noticeText;
    /**
     * Set in onPause and never reset, so once the fragment has paused, onResume and onStop always
     * apply their checks.
     */
    private Boolean wasPaused = false;
    /**
     * Stays true until message 1 finishes the first full build; while it is true every resume
     * after a pause asks for the index data again.
     */
    private Boolean needsReload = true;
    private MsgInfo msgInfo;
    /**
     * Cleared when a bottom scroll starts a page request and set again only in message 1's refresh
     * branch, so only one load-more request is in flight.
     */
    private Boolean canLoadMore = true;
    private MyPageIndicator pageIndicator;
    private MyPageIndicator rankingIndicator;
    private MyPageIndicator brandIndicator;
    private IndexMovingInfo cachedIndexInfo;

    /**
     * Factory that stores the tab id in the arguments so onCreate can read it back, including when
     * the system recreates the fragment.
     */
    public static HomeNewestFragment newInstance(int tag) {
        HomeNewestFragment fragment = new HomeNewestFragment();
        Bundle args = new Bundle();
        args.putSerializable(tabKey, tag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Reads the tab id, subscribes to the event bus and builds the handler that applies every
     * result on the main thread. Codes: 1 is a commodity page, 3 and 4 insert or replace the ad
     * row, 5 and 6 show and hide the notice, 7 is the error state and 8 is the campaign dialog.
     */
    @SuppressLint("HandlerLeak")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The value was stored as a Serializable Integer, so this unboxes it into the int
            // field.
            tabTag = (Integer) getArguments().getSerializable(tabKey);
        }
        // Must stay paired with the unregister in onDestroy; the @Subscribe methods below receive
        // events only between the two calls.
        EventBus.getDefault().register(this);
        uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Page of commodities from articleCallback, sent only when the response code is
                // 200 and its data is non-null.
                if (msg.what == 1) {
                    // The answer this message brings; a later answer may have replaced the field by now.
                    commodityInfo = (CommodityInfo) msg.obj;
                    // On page 1 the same blank object fills indexes 0 to 4, so real items always
                    // start at index 5; example: a 20-item first page leaves a 25-entry list.
                    if (pageNum == 1) {
                        //如果是第一页则清空缓存重新写入，前五项为头部占位
                        seenItems.clear();
                        adPositions.clear();
                        commodities.clear();
                        adCommodity = new CommodityInfo.DataBeanX.DataBean();
                        commodities.add(0, adCommodity);
                        commodities.add(1, adCommodity);
                        commodities.add(2, adCommodity);
                        commodities.add(3, adCommodity);
                        commodities.add(4, adCommodity);
                    }
                    // Raised only after a page is accepted, so the next load-more asks for the
                    // following page; example: after page 1 arrives pageNum is 2.
                    pageNum = pageNum + 1;
                    // Stops any fling before the backing list changes underneath the RecyclerView.
                    commodityList.stopScroll();
                    // Any page that did not come from a page-1 reload counts as load-more, which
                    // is what allows the no-more footer further down.
                    if (!refreshing) {
                        loadMode = 3;
                    }
                    // New items are appended without any check against earlier pages, so a
                    // duplicate item from the server shows twice.
                    commodities.addAll(commodityInfo.getData().getData());
                    // Recorded on every page so a later page without the end flag clears the
                    // no-more state.
                    if (commodityInfo.getData().isToEnd()) {
                        endFlag = 1;
                    } else {
                        endFlag = 0;
                    }
                    //页面控件初始化
                    errorLayout.setVisibility(View.GONE);
                    loadingLayout.setVisibility(View.GONE);
                    hideLoading();

                    if (commodities.size() == 0 && loadMode == 0) {
                        //加载无内容页面
                        loadingLayout.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                    } else {
                        // The time text lives in the brand footer view, so it is set before the
                        // footer is attached or refreshed.
                        newsTimeText.setText(newsTime);
                        // First build: banner, icon grid, the three horizontal strips and the feed
                        // adapter are created here exactly once per successful first load.
                        if (loadMode == 0) {
                            // getActivity returns null once the fragment is detached; in that case
                            // nothing is built and needsReload stays true.
                            if (getActivity() != null) {
                                emptyLayout.setVisibility(View.GONE);

                                //配置轮播图
                                homeBanner.setImageLoader(new GlideImageLoader());
                                homeBanner.setImages(slideUrls);
                                homeBanner.setAutoPlay(true);
                                homeBanner.setDelayTime(bannerIntervalMs);
                                homeBanner.setIndicatorGravity(6);
                                homeBanner.start();
                                //若大或等于4个，固定每行4个，剩余进入第2行
                                if (indexInfo != null) {
                                    // At most four columns; example: 6 icons give 4 columns over
                                    // two rows, while 3 icons give a single row of 3.
                                    if (indexInfo.getData().getFuncIcon().size() >= 4) {
                                        funcGrid.setNumColumns(4);
                                    } else {
                                        funcGrid.setNumColumns(indexInfo.getData().getFuncIcon().size());
                                    }
                                    IconGridAdapter iconGridAdapter = new IconGridAdapter(context, indexInfo);
                                    funcGrid.setAdapter(iconGridAdapter);

                                    LinearLayoutManager rankingManager = new LinearLayoutManager(context);
                                    rankingManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                                    rankingList.setLayoutManager(rankingManager);

                                    LinearLayoutManager todayManager = new LinearLayoutManager(context);
                                    todayManager.setOrientation(LinearLayoutManager.HORIZONTAL);

                                    LinearLayoutManager brandManager = new LinearLayoutManager(context);
                                    brandManager.setOrientation(LinearLayoutManager.HORIZONTAL);

                                    todayList.setLayoutManager(todayManager);
                                    brandList.setLayoutManager(brandManager);
                                    rankingAdapter = new HotAdapter(context, indexInfo.getData());
                                    brandAdapter = new IndexMovingAdapter(context, indexInfo.getData());
                                    todayAdapter = new TodayBuyAdapter(context, indexInfo.getData());
                                    rankingList.setAdapter(rankingAdapter);
                                    brandList.setAdapter(brandAdapter);
                                    todayList.setAdapter(todayAdapter);
                                    rankingNameText.setText("查看Top100");
                                    String todayTxt = indexInfo.getData().getToday_buy_total() + "件";
                                    todayNumText.setText(todayTxt);
                                    String brandTxt = "全部" + indexInfo.getData().getPpyx_total() + "件";
                                    brandNumText.setText(brandTxt);
                                }

                                //初始化recycleview
                                commodityAdapter = new MixedCommodityAdapter(context, commodities);

                                //添加header和footer
                                commodityAdapter.addHeader1(bannerView);
                                commodityAdapter.addHeader2(gridView);
                                commodityAdapter.addHeader3(rankingView);
                                commodityAdapter.addHeader4(todayView);
                                commodityAdapter.addFooter(brandView);

                                commodityList.setLayoutManager(new LinearLayoutManager(getActivity()));
                                commodityList.setAdapter(commodityAdapter);
                                loadingLayout.setVisibility(View.GONE);
                                // Marks the first build as done so onResume stops asking for the
                                // index again.
                                needsReload = false;
                            }
                        } else {
                            // Refresh path: it only runs if the first build created these
                            // adapters; otherwise the page data is stored but nothing on screen
                            // changes.
                            if (commodityAdapter != null && rankingAdapter != null && brandAdapter != null) {
                                emptyLayout.setVisibility(View.GONE);
                                //View已初始化，重新配置轮播图
                                homeBanner.setImageLoader(new GlideImageLoader());
                                homeBanner.setImages(slideUrls);
                                homeBanner.setAutoPlay(true);
                                // The refresh path restarts the banner with a 3000 ms interval
                                // instead of bannerIntervalMs.
                                homeBanner.setDelayTime(3000);
                                homeBanner.setIndicatorGravity(6);
                                homeBanner.start();
                                // The strip adapters are rebuilt from the latest index data, while
                                // the icon grid keeps the adapter from the first build.
                                rankingAdapter = new HotAdapter(context, indexInfo.getData());
                                brandAdapter = new IndexMovingAdapter(context, indexInfo.getData());
                                todayAdapter = new TodayBuyAdapter(context, indexInfo.getData());
                                rankingList.setAdapter(rankingAdapter);
                                brandList.setAdapter(brandAdapter);
                                todayList.setAdapter(todayAdapter);
                                commodityAdapter.notifyDataSetChanged();
                                String todayTxt = indexInfo.getData().getToday_buy_total() + "件";
                                todayNumText.setText(todayTxt);
                                String brandTxt = "全部" + indexInfo.getData().getPpyx_total() + "件";
                                brandNumText.setText(brandTxt);
                                rankingNameText.setText("查看Top100");

                                // Lets the next bottom scroll request another page now that this
                                // one has arrived.
                                canLoadMore=true;
                                // The footer says no more only when the end flag arrives during
                                // load-more; a pull refresh always clears it.
                                if (endFlag == 1 && loadMode == 3) {
                                    //底部提示已到达尽头
                                    commodityAdapter.setNoMore(true);
                                } else {
                                    commodityAdapter.setNoMore(false);
                                }
                            }
                        }
                        // Every listener below is set again on each page and reads the indexInfo
                        // field at click time, so clicks always use the latest index response.
                        rankingLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getActivity(),HomeLabelActivity.class);
                                intent.putExtra("special_name","排行榜");
                                intent.putExtra("tag",tabTag);
                                startActivity(intent);
                            }
                        });
                        if (rankingAdapter != null) {
                            rankingAdapter.setListener(new HotAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(RecyclerView.ViewHolder holder, int position) {
                                    // Album entries post their id as an Integer event and open
                                    // SpecialActivity; all other entries open the commodity
                                    // details page with the item id as a string.
                                    if (indexInfo.getData().getHot().get(position).getIs_album() == 1) {
                                        //专辑则跳转到对应内容页面
                                        EventBus.getDefault().post(Integer.valueOf(indexInfo.getData().getHot().get(position).getId()));
                                        Intent intent = new Intent(getActivity(), SpecialActivity.class);
                                        intent.putExtra("special_id", indexInfo.getData().getHot().get(position).getId());
                                        intent.putExtra("special_name", indexInfo.getData().getHot().get(position).getTitle());
                                        startActivity(intent);
                                    } else {
                                        Intent intent = new Intent(getActivity(), CommodityDetailsActivity.class);
                                        intent.putExtra("item_id", "" + indexInfo.getData().getHot().get(position).getItem_id());
                                        intent.putExtra("tag", "all");
                                        startActivity(intent);
                                    }
                                }
                            });
                        }
                        // Unlike the ranking and brand strips, an album click here posts no id
                        // event before opening SpecialActivity.
                        if (todayAdapter != null) {
                            todayAdapter.setListener(new TodayBuyAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(RecyclerView.ViewHolder holder, int position) {
                                    if (indexInfo.getData().getToday_buy().get(position).getIs_album() == 1) {
                                        //专辑则跳转到对应内容页面
                                        Intent intent = new Intent(getActivity(), SpecialActivity.class);
                                        intent.putExtra("special_id", indexInfo.getData().getToday_buy().get(position).getId());
                                        intent.putExtra("special_name", indexInfo.getData().getToday_buy().get(position).getTitle());
                                        startActivity(intent);
                                    } else {
                                        Intent intent = new Intent(getActivity(), CommodityDetailsActivity.class);
                                        intent.putExtra("item_id", "" + indexInfo.getData().getToday_buy().get(position).getItem_id());
                                        intent.putExtra("tag", "all");
                                        startActivity(intent);
                                    }
                                }
                            });
                        }
                        todayLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getActivity(), TodayActivity.class);
                                intent.putExtra("special_name", "今日必买");
                                startActivity(intent);
                            }
                        });
                        brandLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Posted as sticky so HomeLabelActivity can still receive the
                                // index data when it subscribes after it starts.
                                EventBus.getDefault().postSticky(indexInfo);
                                Intent intent = new Intent(getActivity(), HomeLabelActivity.class);
                                intent.putExtra("special_name", "品牌优选");
                                intent.putExtra("tag", tabTag);
                                startActivity(intent);
                            }
                        });
                        if (brandAdapter != null) {
                            brandAdapter.setListener(new IndexMovingAdapter.IndexMovingClickListener() {
                                @Override
                                public void onItemClick(RecyclerView.ViewHolder holder, int position) {
                                    if (indexInfo.getData().getPpyx().get(position).getIs_album() == 1) {
                                        //专辑则跳转到对应内容页面
                                        EventBus.getDefault().post(Integer.valueOf(indexInfo.getData().getPpyx().get(position).getId()));
                                        Intent intent = new Intent(getActivity(), SpecialActivity.class);
                                        intent.putExtra("special_id", indexInfo.getData().getPpyx().get(position).getId());
                                        intent.putExtra("special_name", indexInfo.getData().getPpyx().get(position).getTitle());
                                        startActivity(intent);
                                    } else {
                                        Intent intent = new Intent(getActivity(), CommodityDetailsActivity.class);
                                        intent.putExtra("item_id", "" + indexInfo.getData().getPpyx().get(position).getItem_id());
                                        intent.putExtra("tag", "all");
                                        startActivity(intent);
                                    }
                                }
                            });
                        }
                        // Icon action depends on the type string: "tag" opens FuncSpecialActivity,
                        // "jump" depends on the token and the icon label, "album" opens
                        // HomeLabelActivity with the index posted sticky, and "h5" opens
                        // WebActivity with the icon's URL.
                        funcGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view,
                                                    int position, long id) {
                                String type = "" + indexInfo.getData().getFuncIcon().get(position).getType();
                                if (type.equals("tag")) {
                                    Intent intent = new Intent(getActivity(), FuncSpecialActivity.class);
                                    intent.putExtra("special_name", indexInfo.getData().getFuncIcon().get(position).getObj());
                                    startActivity(intent);
                                } else if (type.equals("jump")) {
                                    // An empty stored token sends the user to SplashActivity with
                                    // a "login" extra instead of running the action; the start
                                    // goes through the application context, which is why
                                    // FLAG_ACTIVITY_NEW_TASK is set.
                                    if (AppPrefs.getToken().equals("")) {
                                        Intent splash = new Intent(MagicCouponApplication.getAppContext(), SplashActivity.class);
                                        splash.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        splash.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NEW_TASK);
                                        splash.putExtra("login", "login");
                                        MagicCouponApplication.getAppContext().startActivity(splash);
                                    } else {
                                        // Only these two exact labels trigger an action; any other
                                        // "jump" label does nothing.
                                        if (indexInfo.getData().getFuncIcon().get(position).getObj().equals("收徒赚钱")) {
                                            Intent intent = new Intent(getActivity(), TakeApprenticeActivity.class);
                                            intent.putExtra("title", "邀请收徒");
                                            startActivity(intent);
                                        } else if (indexInfo.getData().getFuncIcon().get(position).getObj().equals("现金签到")) {
                                            //切换到现金签到页面
                                            EventBus.getDefault().post(new MainTabEvent(3));
                                        }
                                    }
                                } else if (type.equals("album")) {
                                    if (indexInfo != null) {
                                        EventBus.getDefault().postSticky(indexInfo);
                                        Intent intent = new Intent(getActivity(), HomeLabelActivity.class);
                                        intent.putExtra("special_name", indexInfo.getData().getFuncIcon().get(position).getObj());
                                        intent.putExtra("tag", tabTag);
                                        startActivity(intent);
                                    }
                                } else if (type.equals("h5")) {
                                    Intent intent = new Intent(context, WebActivity.class);
                                    intent.putExtra("url",indexInfo.getData().getFuncIcon().get(position).getUrl());
                                    intent.putExtra("title", indexInfo.getData().getFuncIcon().get(position).getObj());
                                    startActivity(intent);
                                }
                            }

                        });
                        if (commodityAdapter != null) {
                            // position indexes commodities directly, so the five leading slots and
                            // any inserted ad row count as rows here.
                            commodityAdapter.setOnItemTouchListener(new MixedCommodityAdapter.OnItemTouchListener() {
                                @Override
                                public void onItemTouch(RecyclerView.ViewHolder holder, int position, int viewType, int downX, int downY, int upX, int upY) {
                                    // is_album selects the action: 1 opens an album, 2 marks the
                                    // ad row built in onAdLoadSuccess, and anything else is a
                                    // commodity.
                                    if (commodities.get(position).getIs_album() == 1) {
                                        //专辑则跳转到对应内容页面
                                        EventBus.getDefault().post(Integer.valueOf(commodities.get(position).getId()));
                                        Intent intent = new Intent(getActivity(), SpecialActivity.class);
                                        intent.putExtra("special_id", commodities.get(position).getId());
                                        intent.putExtra("special_name", commodities.get(position).getTitle());
                                        startActivity(intent);
                                    }else if (commodities.get(position).getIs_album() == 2) {
                                        //广告
                                        if (downX > 0) {
                                            nativeAd.onAdClick(getActivity(), commodityList, "" + downX, "" + downY, "" + upX, "" + upY);
                                            // A flagged ad row grants coins on its first click and
                                            // then loses the flag, so later clicks on the same row
                                            // commit nothing.
                                            if (commodities.get(position).isIs_expired()) {
                                                commitGoldForAd();
                                                commodities.get(position).setIs_expired(false);
                                            }
                                        }
                                    } else {
                                        // Items with an empty url open the native details page;
                                        // items with a url open WebActivity with type "activity".
                                        if (commodities.get(position).getUrl().equals("")) {
                                            Intent intent = new Intent(getActivity(), CommodityDetailsActivity.class);
                                            intent.putExtra("item_id", "" + commodities.get(position).getItem_id());
                                            intent.putExtra("tag", "all");
                                            startActivity(intent);
                                        } else {
                                            Intent intent = new Intent(getActivity(), WebActivity.class);
                                            intent.putExtra("title", "" + commodities.get(position).getTitle());
                                            intent.putExtra("url", commodities.get(position).getUrl());
                                            intent.putExtra("type","activity");
                                            startActivity(intent);

                                        }
                                    }
                                }
                            });
                        }
                    }

                } else if (msg.what == 3) {
                    // Inserts the ad row only if adPosition lies inside the list or at its end;
                    // example: with 30 rows and adPosition 19, it goes in at 19 and the later rows
                    // move down one.
                    if (adPosition <= commodities.size()) {
                        adShown = true;
                        commodityAdapter.addItem(adPosition, adCommodity);
                        Log.i("native_num", "" + adPosition);
                    }
                } else if (msg.what == 4) {
                    // Replaces the row at adPosition with the new ad row instead of adding another
                    // one.
                    commodityAdapter.removeItem(adPosition);
                    commodityAdapter.addItem(adPosition, adCommodity);
                } else if (msg.what == 5) {
                    // Shows the latest generated notice and starts a three-second timer that hides
                    // it again with message 6.
                    noticeView.setVisibility(View.VISIBLE);
                    noticeView.setText(noticeText);
                    hideNoticeLater();
                } else if (msg.what == 6) {
                    noticeView.setVisibility(View.GONE);
                } else if (msg.what == 7) {
                    //网络异常处理
                    hideLoading();
                    // Error state for a failed index or article request; tapping it resets to page
                    // 1 and requests articles only, so the header data stays from the last index
                    // response.
                    loadingLayout.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                    errorLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            errorLayout.setVisibility(View.GONE);
                            loadingLayout.setVisibility(View.VISIBLE);
                            pageNum = 1;
                            loadArticles(1);
                        }
                    });
                } else if (msg.what == 8) {
                    // Shows the campaign message parsed by msgCallback; with an empty token the
                    // saved show count also goes up by one.
                    msgDialog = new CampaignDialog(context, msgInfo);
                    msgDialog.show();
                    if (AppPrefs.getToken().equals("")) {
                        AppPrefs.saveShowNum(AppPrefs.getShowNum() + 1);
                    }
                }
            }
        };
        // On a new fragment instance onCreateView has not run yet, so rootView is null here and
        // initViews starts the notice timer instead.
        if (rootView != null) {
            //页面被重新添加时（视图已保留），重新开启领券提示定时器
            startNoticeTimer();
        }
    }

    /**
     * Ends event delivery and the repeating notice timer; the one-shot hide timers cancel
     * themselves after they fire.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (noticeTimer != null) {
            noticeTimer.cancel();
        }
    }

    private View rootView;
    private View bannerView;
    private View gridView;
    private TextView newsTimeText;
    private View rankingView;
    private View todayView;
    private View brandView;
    private RecyclerView todayList;
    private LinearLayout todayLayout;
    private RecyclerView brandList;
    private LinearLayout brandLayout;
    private TextView todayNumText;
    private TextView brandNumText;
    private RecyclerView rankingList;
    private LinearLayout rankingLayout;
    private TextView rankingNameText;
    private HotAdapter rankingAdapter;
    private TodayBuyAdapter todayAdapter;
    private IndexMovingAdapter brandAdapter;
    private IndexMovingInfo indexInfo = null;
    private ImageView cartImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is inflated once per fragment instance and reused when the view is
        // recreated, so initViews and its requests run only once; onDestroyView detaches it from
        // its old parent so it can be returned here again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.home_newestfragment_layout, container, false);
            initViews(rootView);
        }
        return rootView;
    }

    /**
     * Header and footer views are inflated with no parent so they can be handed to the feed
     * adapter later. After binding views it may fetch the campaign message, resets loadMode to 0
     * and clears the list, starts the index request chain and the notice timer, then sets up
     * refresh, banner, ad loader, scroll and cart listeners.
     */
    protected void initViews(View view) {
        bannerView = LayoutInflater.from(getActivity()).inflate(R.layout.newst_banner, null);
        gridView = LayoutInflater.from(getActivity()).inflate(R.layout.newst_grid, null);
        rankingView = LayoutInflater.from(getActivity()).inflate(R.layout.home_rankinglist_layout, null);
        todayView = LayoutInflater.from(getActivity()).inflate(R.layout.home_todaylist_layout, null);
        todayNumText = (TextView) todayView.findViewById(R.id.today_num);
        cartImage = (ImageView) gridView.findViewById(R.id.news_zq);
        brandView = LayoutInflater.from(getActivity()).inflate(R.layout.home_brandlist_layout, null);
        todayList = (RecyclerView) todayView.findViewById(R.id.today_list);
        brandList = (RecyclerView) brandView.findViewById(R.id.brank_list);
        rankingList = (RecyclerView) rankingView.findViewById(R.id.special_list);
        rankingNameText = (TextView) rankingView.findViewById(R.id.ranking_name);
        rankingLayout = (LinearLayout) rankingView.findViewById(R.id.ranking_liner);
        homeBanner = (Banner) bannerView.findViewById(R.id.home_banner);
        noticeView = (TextView) view.findViewById(R.id.dialog_text);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.home_pull);
        funcGrid = (MyGridView) gridView.findViewById(R.id.home_newest_grid);
        todayLayout = (LinearLayout) todayView.findViewById(R.id.today_liner);
        brandNumText = (TextView) brandView.findViewById(R.id.brandlist_num);
        newsTimeText = (TextView) brandView.findViewById(R.id.news_time);
        brandLayout = (LinearLayout) brandView.findViewById(R.id.brank_liner);
        loadingLayout = view.findViewById(R.id.layout_loading);
        emptyLayout = view.findViewById(R.id.layout_empty);
        errorLayout = view.findViewById(R.id.layout_error);
        backTopImage = (ImageView) view.findViewById(R.id.home_top);
        refreshLayout.setColorSchemeResources(android.R.color.holo_red_dark, android.R.color.holo_orange_dark, android.R.color.holo_green_dark);
        commodityList = (FeedRootRecyclerView) view.findViewById(R.id.home_commodity_list);
        loadingDialog = new LoadingDialogHelper(getActivity(), "正在加载...", true);
        // The home dialog flag is used once: the campaign message is fetched and the flag is saved
        // as false.
        if (AppPrefs.getHomeDialogFlag()) {
            fetchActivityMsg();
            AppPrefs.saveHomeDialogFlag(false);
        }
        // A fresh view always starts in mode 0 so that the first page builds the adapters.
        loadMode = 0;
        commodities.clear();
        newsTime = "" + DateUtils.getUpdateTimeTip();
        // Index request built from the saved sex and version with platform 2; its callback
        // requests page 1 of the articles, whose callback sends message 1.
        String indexUrl = "https://api.coupon.example/indexMoving?sex=" + AppPrefs.getSex() + "&version=" + AppPrefs.getVersion() + "&platform=2";
        JinbiApi.getRequest(indexUrl, indexCallback);
        startNoticeTimer();
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData(true);
            }
        });
        // Slide click by tz_type: 1 opens FuncSpecialActivity, 2 and 4 post the index as sticky
        // and open HomeLabelActivity, 3 opens the slide's h5 page, and any other type does
        // nothing.
        homeBanner.setOnBannerListener(new com.sq.banner.listener.BannerClickListener() {
            @Override
            public void onBannerClick(int position) {
                if (indexInfo != null) {
                    int type = indexInfo.getData().getSlides().get(position).getTz_type();
                    if (type == 1) {
                        Intent intent = new Intent(getActivity(), FuncSpecialActivity.class);
                        intent.putExtra("special_name", indexInfo.getData().getSlides().get(position).getTitle());
                        startActivity(intent);
                    } else if (type == 2) {
                        EventBus.getDefault().postSticky(indexInfo);
                        Intent intent = new Intent(getActivity(), HomeLabelActivity.class);
                        intent.putExtra("special_name", indexInfo.getData().getSlides().get(position).getTitle());
                        intent.putExtra("tag", tabTag);
                        startActivity(intent);
                    } else if (type == 3) {
                        Intent intent = new Intent(getActivity(), WebActivity.class);
                        intent.putExtra("title", indexInfo.getData().getSlides().get(position).getTitle());
                        intent.putExtra("url", indexInfo.getData().getSlides().get(position).getH5());
                        startActivity(intent);
                    } else if (type == 4) {
                        EventBus.getDefault().postSticky(indexInfo);
                        Intent intent = new Intent(getActivity(), HomeLabelActivity.class);
                        intent.putExtra("special_name", indexInfo.getData().getSlides().get(position).getTitle());
                        intent.putExtra("tag", tabTag);
                        startActivity(intent);
                    }
                }
            }
        });
        // Native ad loader for this placement; a successful load builds adCommodity and posts
        // message 3 or 4 so the list itself changes only on the handler.
        nativeAdLoader = QUAD.getNativeAdLoader(getActivity(), "1751203", new QuadNativeAdLoadListener() {
            @Override
            public void onAdLoadSuccess(QuadNativeAd nativeAd) {
                Log.i("my_ad", "" + nativeAd.getContent());
                HomeNewestFragment.this.nativeAd = nativeAd;
                try {
                    // A load is kept only if the target slot is not behind the first visible row
                    // from the last downward scroll; example: adPosition 19 with adLoadStart 15 is
                    // kept, with adLoadStart 21 it is dropped.
                    if (adPosition >= adLoadStart) {
                        adCommodity = new CommodityInfo.DataBeanX.DataBean();
                        // The ad is stored in the commodity shape: the first content image goes
                        // into url, title and desc into title and subtitle, id 0, and is_album 2
                        // marks it for the touch handler.
                        adCommodity.setUrl(nativeAd.getContent().getJSONArray("contentimg").getString(0));
                        adCommodity.setTitle(nativeAd.getContent().getString("title"));
                        adCommodity.setSubtitle(nativeAd.getContent().getString("desc"));
                        adCommodity.setId(0);
                        adCommodity.setIs_album(2);
                        if (new Random().nextInt(99) < 0.0) {
                            adCommodity.setIs_expired(true);
                        } else {
                            adCommodity.setIs_expired(false);
                        }

                        // adType picks insertion (1, message 3) or replacement (2, message 4); any
                        // other value builds the row but posts nothing.
                        if (adType == 1) {
                            Message message = new Message();
                            message.what = 3;
                            uiHandler.sendMessage(message);
                        } else if (adType == 2) {
                            Message message = new Message();
                            message.what = 4;
                            uiHandler.sendMessage(message);
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.e("adfailed", "成功");
            }

            @Override
            public void onAdLoadFailed(int errorCode, String errorMsg) {
                Log.e("adfailed", "" + errorCode + ":" + errorMsg);

            }
        });
        // Runs the gold timer event, back-to-top button, ad placement and impression logic on
        // every scroll, and starts load-more when the list comes to rest at the bottom.
        commodityList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A GoldTimerEvent naming the hosting activity's simple class name is posted on
                // every scroll callback, including tiny moves.
                goldEvent = new GoldTimerEvent("OtherCommodity", true, getActivity().getClass().getSimpleName());
                EventBus.getDefault().post(goldEvent);
                //信息流处理算法
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                lastVisiblePos = layoutManager.findLastVisibleItemPosition();
                firstVisiblePos = layoutManager.findFirstVisibleItemPosition();
                lastVisibleIndex = layoutManager.findLastVisibleItemPosition();
                itemCount = layoutManager.getItemCount();
                // The button appears once the last visible row reaches index 10, and its click
                // listener is set each time it appears.
                if (lastVisibleIndex >= 10&&backTopEnabled) {
                    backTopImage.setVisibility(View.VISIBLE);
                    backTopEnabled = false;
                    backTopImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            commodityList.scrollToPosition(0);
                            commodityList.smoothScrollToPosition(0);
                            backTopImage.setVisibility(View.GONE);
                        }
                    });
                }
                // Back at the top, the button hides and may be shown again on the next deep
                // scroll.
                if (firstVisiblePos == 0) {
                    backTopImage.setVisibility(View.GONE);
                    backTopEnabled = true;
                }
                // Ad logic runs only while scrolling down, so scrolling up never triggers a load
                // or an impression.
                if (dy > 0) {
                    adLoadStart = firstVisiblePos;
                    //广告处理
                    if (lastVisibleIndex >= adPosition && adShown && adPosition > 0) {
                        try {
                            if (nativeAd != null) {
                                nativeAd.onAdShowed(commodityList);
                                adShown = false;
                                Log.i("show", "" + adLoadStart);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // A trigger fires when the last visible row is 7, 17, 27 and so on, since (7 +
                    // 3) % 10 == 0, and the ad goes two rows further on, at 9, 19, 29.
                    if ((lastVisiblePos + 3) % 10 == 0 && lastVisiblePos != 0) {
                        if (canLoadAd) {
                            adType = 1;
                        }
                        nextAdPos = lastVisiblePos + 2;
                        // Duplicate triggers at the same row are skipped, so scrolling back over
                        // row 17 does not start a second load for slot 19.
                        if (!adPositions.contains("" + lastVisiblePos)) {
                            adPositions.add("" + lastVisiblePos);
                            if (nativeAdLoader != null) {
                                Log.i("adapterNowPos", "" + lastVisiblePos);
                                adPosition = lastVisiblePos + 2;
                                //加载原生广告
                                if (adLoadStart <= adPosition&&DateUtils.isExpiredOverThreeDays()) {
                                    nativeAdLoader.loadAds();
                                }
                            }
                            canLoadAd = false;
                        }
                    } else if ((firstVisiblePos - 2) % 10 == 0 && firstVisiblePos > 2) {
                        canLoadAd = true;
                    }
                }

            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The list counts as at the bottom when scrolling has stopped, it has children and
                // it cannot scroll further down.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && recyclerView.getChildCount() > 0 && !recyclerView.canScrollVertically(1)) {
                    LogUtils.debug("coupon_feed", "coupon list has ended");
                    //commodityList已经滚动到底部，加载更多内容
                    if (!refreshLayout.isRefreshing()&&canLoadMore) {
                        refreshData(false);
                        canLoadMore=false;
                    }
                }
            }
        });
        // The cart icon sits in the grid header and opens ShoppingCartActivity through the saved
        // context.
        cartImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ShoppingCartActivity.class);
                context.startActivity(intent);
            }
        });
    }

    /**
     * true is a full reload: page 1, mode 2, a new time tip and a fresh index request, which then
     * requests page 1 of the articles. false asks only for the next article page.
     */
    private void refreshData(boolean firstPage) {
        refreshing = firstPage;
        if (firstPage) {
            pageNum = 1;
            loadMode = 2;
            newsTime = "" + DateUtils.getUpdateTimeTip();
            // The loading dialog is skipped when the swipe spinner is already showing; hideLoading
            // later clears both.
            if (!refreshLayout.isRefreshing()) {
                loadingDialog.show();
            }
            String indexUrl = "https://api.coupon.example/indexMoving?sex=" + AppPrefs.getSex() + "&version=" + AppPrefs.getVersion() + "&platform=2";
            JinbiApi.getRequest(indexUrl, indexCallback);
        } else {
            loadArticles(pageNum);
        }
    }

    /**
     * After a pause the index is requested again only while the first build has not finished,
     * which lets an earlier failed or skipped load recover on resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (wasPaused) {
            if (needsReload) {
                //首页尚未加载成功则重新请求
                String indexUrl = "https://api.coupon.example/indexMoving?sex=" + AppPrefs.getSex() + "&version=" + AppPrefs.getVersion() + "&platform=2";
                JinbiApi.getRequest(indexUrl, indexCallback);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        wasPaused = true;
    }

    /**
     * Because rootView is reused across view recreation, it has to leave its old container here; a
     * view can have only one parent when onCreateView returns it again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (rootView != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    /**
     * Feed rows: five blank leading slots, then every page in order; positions from the list and
     * the touch handler index straight into it.
     */
    private ArrayList<CommodityInfo.DataBeanX.DataBean> commodities = new ArrayList<>();

    /**
     * Requests one page of the "all" tag with an empty sec_tag and the saved sex; the result
     * reaches uiHandler through articleCallback.
     */
    public void loadArticles(int page) {
        String url = "https://api.coupon.example/articles?tag=all&page=" + page + "&sec_tag=&sex=" + AppPrefs.getSex();
        JinbiApi.getRequest(url, articleCallback);
    }

    /**
     * List slot for the next ad row, always the trigger row plus 2, read by messages 3 and 4 and
     * by the impression check.
     */
    private int adPosition;
    /**
     * First visible row at the latest downward scroll; onAdLoadSuccess uses it to drop ads whose
     * slot has already scrolled past.
     */
    private int adLoadStart;
    /**
     * 1 inserts the ad row and 2 replaces one; the scroll listener sets 1 only while canLoadAd is
     * true.
     */
    private int adType;
    /**
     * Same value as lastVisiblePos, used for the back-to-top threshold and the impression check.
     */
    private int lastVisibleIndex;
    private int pendingAdCount;
    /**
     * Campaign message callback: failures are ignored, and a code field of "200" parses MsgInfo
     * and sends message 8. optString returns an empty string when the field is missing, so such a
     * response shows nothing.
     */
    private Callback msgCallback = new AuthCallback() {
        @Override
        public void handleFailure(IOException e, Call call) {
        }

        @Override
        public void handleResponse(String response, String requestTag) {
            try {
                JSONObject responseJson = new JSONObject(response);
                String codeVal = responseJson.optString("code");
                if (codeVal.equals("200")) {
                    msgInfo = JsonUtils.fromJson(response, MsgInfo.class);
                    Message message = new Message();
                    message.what = 8;
                    uiHandler.sendMessage(message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Submits a coin gain of the saved coin amount with category 2 and posts the result on the
     * event bus tagged "native". A response that cannot be parsed becomes code 40000, so
     * onResponseMsg ignores it.
     */
    private void commitGoldForAd() {
        GoldCommitInfo goldCommitInfo = new GoldCommitInfo();
        goldCommitInfo.setCat_id(2);
        goldCommitInfo.setMoney(Integer.valueOf(AppPrefs.getCoin()));
        goldCommitInfo.setDescribe(AppPrefs.getIncomeTypeName(2));
        JinbiApi.coinAdd(JsonUtils.toJson(goldCommitInfo), new MainThreadCallback() {
            @Override
            public void handleResponse(String response, String requestTag) {
                CommitGoldResult commitGoldResult = JsonUtils.fromJson(response, CommitGoldResult.class);
                if (commitGoldResult == null) {
                    commitGoldResult = new CommitGoldResult();
                    commitGoldResult.setCode(40000);
                }
                commitGoldResult.setDes("native");
                commitGoldResult.setGold(Integer.valueOf(AppPrefs.getCoin()));
                EventBus.getDefault().post(commitGoldResult);
            }
        });
    }

    /**
     * Only a successful result tagged "native" shows the coin dialog and reloads the browse count;
     * results from other senders with other tags pass through untouched.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResponseMsg(CommitGoldResult model) {
        if (model.getCode() == 200 && model.getDes().equals("native")) {
            DialogUtils.showGetGoldDialog(getActivity(), Integer.valueOf(AppPrefs.getCoin()), AppPrefs.getIncomeTypeName(2));
            DataLoader.loadBrowseCount();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onReceiveMessage(IndexMovingInfo info) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onExceptionMsg(Exception e) {
    }

    /**
     * Index request callback: a failure sends message 7. The parsed object replaces indexInfo even
     * when its code is not 200, and then no articles are requested and no message is sent.
     */
    private Callback indexCallback = new AuthCallback() {
        @Override
        public void handleFailure(IOException e, Call call) {
            Message message = new Message();
            message.what = 7;
            uiHandler.sendMessage(message);
        }

        @Override
        public void handleResponse(String response, String requestTag) {
            try {
                indexInfo = JsonUtils.fromJson(response, IndexMovingInfo.class);
                if (indexInfo.getCode() == 200) {
                    IndexMovingInfo.DataBean.ArticleCatBean articleCatBean = new IndexMovingInfo.DataBean.ArticleCatBean();
                    articleCatBean.setName("精选");
                    // Adds a leading "精选" category to the freshly parsed data, so each response
                    // gets exactly one.
                    indexInfo.getData().getArticleCat().add(0, articleCatBean);
                    slideUrls.clear();
                    for (int i = 0; i < indexInfo.getData().getSlides().size(); i++) {
                        slideUrls.add(indexInfo.getData().getSlides().get(i).getCover());
                    }
                    // Page 1 is requested only after slideUrls and indexInfo are updated, so
                    // message 1 always sees the matching header data.
                    loadArticles(1);
                }
            } catch (NullPointerException e) {

            }
        }
    };


    /**
     * Article page callback: request failures and malformed JSON both send message 7, while an
     * IllegalArgumentException sends nothing.
     */
    private Callback articleCallback = new AuthCallback() {
        @Override
        public void handleFailure(IOException e, Call call) {
            Message message = new Message();
            message.what = 7;
            uiHandler.sendMessage(message);
        }

        @Override
        public void handleResponse(String response, String requestTag) {
            try {
                commodityInfo = JsonUtils.fromJson(response, CommodityInfo.class);
                Message message = new Message();
                // Message 1 is sent only for code 200 with data present; any other parsed response
                // is shown as an error.
                message.what = commodityInfo.getCode() == 200 && commodityInfo.getData() != null ? 1 : 7;
                message.obj = commodityInfo;
                uiHandler.sendMessage(message);
            } catch (JsonSyntaxException e) {
                Message message = new Message();
                message.what = 7;
                uiHandler.sendMessage(message);
            } catch (IllegalArgumentException e) {

            }
        }
    };

    /**
     * Clears both loading indicators used by refreshData: the dialog and the swipe spinner.
     */
    private void hideLoading() {
        loadingDialog.dismiss();
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * generateNotice picks one of these at random as the leading number of the notice text.
     */
    private final static int[] head = {150, 151, 152, 153, 155, 156, 157, 158, 159, 130, 131, 132, 133, 134, 135, 136, 137, 138, 139, 180, 182, 185, 186, 187, 188, 189};
    private final static int[] prize = {30, 50, 100};
    private Random random = new Random();

    //生成随机的领券提示文案
    private void generateNotice() {
        // nextInt(10000) gives 0 to 9999 and values below 1000 are raised by 1000, so the suffix
        // always has four digits; example: 42 becomes 1042.
        int postfix = random.nextInt(10000);
        if (postfix < 1000)
            postfix = postfix + 1000;
        noticeText = "券友" + head[random.nextInt(head.length)]
                + "****" + postfix + "刚刚领取了优惠券";
    }

    private int counterT = 0;
    private int counterU = 0;
    private int counterV = 0;
    private int counterW = 0;

    /**
     * Creates a new timer whose first run is after 20 s and then every 20 s; each run builds new
     * text on the timer thread and sends message 5. Combined with the three-second hide, the
     * notice shows for about 3 s in every 20.
     */
    public void startNoticeTimer() {
        noticeTimer = new Timer();
        noticeTask = new TimerTask() {
            @Override
            public void run() {
                generateNotice();
                Message message = new Message();
                message.what = 5;
                uiHandler.sendMessage(message);
            }
        };
        noticeTimer.schedule(noticeTask, 20000L, 20000L);
    }

    /**
     * One-shot timer that sends message 6 after 3 s and then cancels itself, so its background
     * thread ends instead of lingering.
     */
    public void hideNoticeLater() {
        Timer hideNoticeTimer = new Timer();
        hideNoticeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 6;
                uiHandler.sendMessage(message);
                hideNoticeTimer.cancel();
            }
        }, 3000L);
    }

    /**
     * Asks for the campaign message for the saved user id; msgCallback shows it through message 8.
     */
    public void fetchActivityMsg() {
        String messageUrl = "https://api.coupon.example/activity/getActivityMsg?user_id=" + AppPrefs.getUserId();
        JinbiApi.getRequest(messageUrl, msgCallback);
    }

    /**
     * onPause always runs before onStop, so wasPaused is already true here and a showing campaign
     * dialog is always dismissed when the fragment stops.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (msgDialog != null) {
            if (msgDialog.isShowing()) {
                if (wasPaused) {
                    msgDialog.dismiss();
                }
            }
        }
    }

}
