/*
 * Shows one category tab of a paged product list in a RecyclerView, with pull-to-refresh,
 * load-more at the bottom, native ads inserted while scrolling and a coin reward on ad clicks.
 * Network answers reach responseCallback, which parses them and passes message codes to uiHandler.
 * The handler appends to items, builds or refreshes the adapter, and shows the empty or error
 * layout. The category list arrives as a sticky EventBus event and must be present before
 * refreshData or a retry can request anything. The scroll listener drives paging, the back-to-top
 * button, ad loading and ad impression reports, sharing adPos, adPending and scrollAnchor with the
 * ad load listener.
 */
package com.bradavio.fastpat.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import cn.com.ad4.quad.base.QuadNativeAd;
import cn.com.ad4.quad.listener.QuadNativeAdLoadListener;
import cn.com.ad4.quad.loader.QuadNativeAdLoader;
import cn.com.ad4.quad.sqyhq.QUAD;

import com.bradavio.fastpat.R;
import com.bradavio.fastpat.adapter.HomeCommodityAdapter;
import com.bradavio.fastpat.activity.CommodityDetailsActivity;
import com.bradavio.fastpat.activity.SpecialActivity;
import com.bradavio.fastpat.activity.WebActivity;
import com.bradavio.fastpat.api.DataLoader;
import com.bradavio.fastpat.api.JinbiApi;
import com.bradavio.fastpat.http.AuthCallback;
import com.bradavio.fastpat.http.MainThreadCallback;
import com.bradavio.fastpat.model.CommitGoldResult;
import com.bradavio.fastpat.model.CommodityInfo;
import com.bradavio.fastpat.model.GoldCommitInfo;
import com.bradavio.fastpat.model.GoldTimerEvent;
import com.bradavio.fastpat.model.IndexMovingSecInfo;
import com.bradavio.fastpat.utils.DateUtils;
import com.bradavio.fastpat.utils.AppPrefs;
import com.bradavio.fastpat.utils.DialogUtils;
import com.bradavio.fastpat.utils.JsonUtils;
import com.bradavio.fastpat.utils.LogUtils;
import com.bradavio.fastpat.utils.ToastUtils;
import com.bradavio.fastpat.view.LoadingDialogHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

/**
 * Keeps its view tree across view recreation and relies on the host posting IndexMovingSecInfo on
 * EventBus; tabIndex selects the entry of that list whose name becomes the cat query value.
 */
public class CommodityListFragment extends Fragment {

    public static String LABEL_KEY = "home_label";
    public static String LABEL_NAME_KEY = "home_label_name";
    private int tabIndex;
    private String labelName;//产品分类tab
    /**
     * Value sent as the tag query parameter; derived from labelName in onCreate, and for some
     * labels it differs from the label itself.
     */
    private String tag;

    private View loadingLayout, emptyLayout, errorLayout;
    private RecyclerView commodityList; //商品列表
    private SwipeRefreshLayout refreshLayout;  // 下拉刷新布局
    private HomeCommodityAdapter adapter;

    private Boolean showBackTop = true;//控制返回顶部时的返回顶部按钮显示开关
    //服务器接口数据
    private CommodityInfo commodityInfo;
    private IndexMovingSecInfo movingSecInfo;//品牌特卖分类信息
    private int page = 1; //页数
    private GridView gridView;
    /**
     * Decides in the success message whether a new adapter replaces the list or the existing
     * adapter is only notified.
     */
    private int loadMode; // 0是下拉刷新，1是上拉加载更多
    private Boolean isRefresh = true;
    private ImageView backToTopView;

    private View headerView;
    private View placeholderView;
    private View footerView;

    private int itemCount;
    private int lastVisiblePos;
    private Context context;
    private View rootView;
    /**
     * Created in onCreate with the no-argument constructor, so it runs messages on the thread that
     * created the fragment; codes are 1 for a loaded page, 3 to insert an ad, 4 to replace an ad
     * and 5 for failure.
     */
    Handler uiHandler = null;
    private LoadingDialogHelper loadingDialog; //加载等待提示
    /**
     * Turns each list answer into a handler message so that all view changes happen in uiHandler;
     * a non-200 code, a null item list or any parse exception becomes code 5.
     */
    private Callback responseCallback = new AuthCallback() {

        @Override
        public void handleFailure(IOException e, Call call) {
            Message message = new Message();
            message.what = 5;
            uiHandler.sendMessage(message);
        }

        @Override
        public void handleResponse(String result, String tags) {
            try {
                commodityInfo = JsonUtils.fromJson(result, CommodityInfo.class);
                Message message = new Message();
                // For example, code 200 with an empty list still yields 1, which shows the empty
                // layout on a first load.
                message.what = commodityInfo.getCode() == 200 && commodityInfo.getData().getData() != null ? 1 : 5;
                message.obj = commodityInfo;
                uiHandler.sendMessage(message);
            } catch (Exception e) {
                uiHandler.sendEmptyMessage(5);
            }
        }
    };

    //广告功能====begin
    private QuadNativeAdLoader adLoader;    // 广告加载器
    private Boolean canLoadAd = true;
    /**
     * Set when an ad row has been inserted and its impression is not yet reported; cleared once
     * that row scrolls into view.
     */
    private boolean adPending = false;
    private int adPos; // 广告出现的位置
    private int nextAdPos = 0;
    private int adMode = 0; // 广告模式，1是添加，2是替换
    /**
     * Holds the lastVisiblePos values, as strings, that already triggered an ad request, so each
     * trigger row requests once until a fresh first page clears the list.
     */
    private List<String> loadedPositions = new ArrayList<>(); // 已经加载过广告的位置
    private QuadNativeAd nativeAd;
    private ArrayList<CommodityInfo.DataBeanX.DataBean> items = new ArrayList<CommodityInfo.DataBeanX.DataBean>();
    private CommodityInfo.DataBeanX.DataBean adItem;
    //广告功能====end
    //定时器
    private GoldTimerEvent timerEvent;
    /**
     * Page flag carried by every GoldTimerEvent this fragment posts.
     */
    private String pageTypeTag = "OtherCommodity";

    /**
     * Blocks a second load-more until the current page answer arrives successfully.
     */
    private Boolean canLoadMore = true;
    private int firstVisiblePos;
    /**
     * First visible row at the last downward scroll; an ad whose slot lies above it is neither
     * loaded nor turned into a row.
     */
    private int scrollAnchor;
    private int lastVisible = 0;
    /**
     * Counts exceptions received over EventBus; only the first can show a toast.
     */
    private int exceptionCount = 0;

    /**
     * Stores the tab index and label with putSerializable; onCreate casts them back, so both keys
     * must be present with these types.
     */
    public static CommodityListFragment newInstance(int tabindex, String labelname) {
        CommodityListFragment fragment = new CommodityListFragment();
        Bundle args = new Bundle();
        args.putSerializable(LABEL_KEY, tabindex);
        args.putSerializable(LABEL_NAME_KEY, labelname);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            tabIndex = (Integer) getArguments().getSerializable(LABEL_KEY);
            labelName = (String) getArguments().getSerializable(LABEL_NAME_KEY);
            //请求服务器数据必须用key
            if (labelName.equals("品牌热卖") || labelName.equals("排行榜")) {
                tag = "hot";
            } else if (labelName.equals("品牌优选")) {
                tag = "品牌专场";
            } else {
                tag = labelName;
            }
        }
        // Registering delivers any sticky IndexMovingSecInfo already posted, so movingSecInfo can
        // be set before initViews runs; onDestroy unregisters.
        EventBus.getDefault().register(this);
        //初始化Handler
        uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    // The answer this message brings; a later answer may have replaced the field by now.
                    commodityInfo = (CommodityInfo) msg.obj;
                    // The list is reset only when a first page brings at least one item, and that
                    // reset also forgets past ad trigger rows.
                    if (page == 1 && commodityInfo.getData().getData().size() > 0) {
                        items.clear();
                        loadedPositions.clear();
                    }
                    // page advances after every success, so the next refreshData(false) asks for
                    // the following page.
                    page++;
                    items.addAll(commodityInfo.getData().getData());
                    hideLoading();
                    loadingLayout.setVisibility(View.GONE);
                    if (items.size() == 0 && loadMode == 0) {
                        loadingLayout.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                    } else {
                        if (loadMode == 0) {
                            // A pull refresh or first load builds a new adapter and layout manager
                            // over the same items list, which returns the list to the top.
                            adapter = new HomeCommodityAdapter(context, items);
                            commodityList.setLayoutManager(new LinearLayoutManager(getActivity()));
                            commodityList.setAdapter(adapter);
                            loadingLayout.setVisibility(View.GONE);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                        //若是最后一页，标记没有更多数据
                        if (commodityInfo.getData().isToEnd() && adapter != null) {
                            adapter.setNoMore(true);
                        }
                        canLoadMore = true;
                        // The listener is set again after every success; position indexes items
                        // directly.
                        adapter.setTouchListener(new HomeCommodityAdapter.OnItemTouchListener() {
                            @Override
                            public void onItemTouch(RecyclerView.ViewHolder viewHolder, int position, int x, int y, int upX, int upY) {
                                //判断广告栏并添加跳转到对应的专题的逻辑
                                if (items.get(position).getIs_album() == 1) {
                                    if (items.get(position).getUrl().equals("")) {
                                        // Posts the special id as an Integer on EventBus before
                                        // opening the special page.
                                        EventBus.getDefault().post(Integer.valueOf(items.get(position).getId()));
                                        Intent intent = new Intent(getActivity(), SpecialActivity.class);
                                        intent.putExtra("special_id", items.get(position).getId());
                                        intent.putExtra("special_name", items.get(position).getTitle());
                                        startActivity(intent);
                                    } else {
                                        Intent intent = new Intent(getActivity(), WebActivity.class);
                                        intent.putExtra("title", "活动详情");
                                        intent.putExtra("url", items.get(position).getUrl());
                                        startActivity(intent);
                                    }
                                } else if (items.get(position).getIs_album() == 2) {
                                    // Ad rows (is_album 2) forward the touch down and up
                                    // coordinates to the ad as strings; the expired flag is
                                    // cleared after commitGold, so each ad row rewards once.
                                    nativeAd.onAdClick(getActivity(), commodityList, x + "", y + "", upX + "", upY + "");
                                    if (items.get(position).isIs_expired()) {
                                        commitGold();
                                        items.get(position).setIs_expired(false);
                                    }
                                } else {
                                    Intent intent = new Intent(getActivity(), CommodityDetailsActivity.class);
                                    intent.putExtra("item_id", items.get(position).getItem_id() + "");
                                    startActivity(intent);
                                }
                            }
                        });
                    }
                } else if (msg.what == 3) { // 广告加载成功后插入广告
                    // The slot may lie past the end of items, for example after a refresh shrank
                    // the list; then the ad is dropped and no impression is pending.
                    if (adPos <= items.size()) {
                        adapter.insertItem(adPos, adItem);
                        adPending = true;
                    }
                } else if (msg.what == 4) { // 替换该位置的广告
                    // Mode 2 swaps the row at adPos for the new ad item in place.
                    adapter.removeItem(adPos);
                    adapter.insertItem(adPos, adItem);
                } else if (msg.what == 5) {
                    hideLoading();
                    loadingLayout.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                    errorLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A retry needs the category list; the same page number is requested
                            // again, since page only advances on success.
                            if (movingSecInfo != null) {
                                requestArticles(page, movingSecInfo.getData().get(tabIndex).getName());
                            }
                            loadingLayout.setVisibility(View.VISIBLE);
                            errorLayout.setVisibility(View.GONE);
                        }
                    });
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached, so initViews and its listeners run once per fragment
        // instance, not on each view recreation.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.brandspecial_tabfragment_layout, container, false);
            initViews(rootView);
        }
        return rootView;
    }

    protected void initViews(final View rootView) {

        commodityList = (RecyclerView) rootView.findViewById(R.id.commodity_list);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.brans_pull);
        loadingLayout = rootView.findViewById(R.id.layout_loading);
        emptyLayout = rootView.findViewById(R.id.layout_empty);
        errorLayout = rootView.findViewById(R.id.layout_error);
        backToTopView = (ImageView) rootView.findViewById(R.id.lable_top);
        refreshLayout.setColorSchemeResources(android.R.color.holo_red_dark, android.R.color.holo_orange_dark, android.R.color.holo_green_dark);
        loadingDialog = new LoadingDialogHelper(getActivity(), "正在加载...", true);
        //记得把Event的pageflag值传过去
        timerEvent = new GoldTimerEvent(pageTypeTag, true, getActivity().getClass().getSimpleName());
        // Resets paging for the first load; the request goes out only if the sticky category event
        // has already arrived.
        items.clear();
        page = 1;
        loadMode = 0;
        if (movingSecInfo != null) {
            requestArticles(page, movingSecInfo.getData().get(tabIndex).getName());
        }
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A swipe resets loadMode to 0 so the answer rebuilds the adapter from page 1.
                loadMode = 0;
                refreshData(true);
            }
        });
        // On success, builds a list row from the ad content (first image, title, description) with
        // is_album 2 so the touch listener treats it as an ad, then asks the handler to insert or
        // replace it according to adMode; while adMode is 0 no message is sent.
        adLoader = QUAD.getNativeAdLoader(getActivity(), "YOUR_AD_PLACEMENT_ID", new QuadNativeAdLoadListener() {
            @Override
            public void onAdLoadSuccess(QuadNativeAd quadNativeAd) {
                nativeAd = quadNativeAd;
                try {
                    if (adPos >= scrollAnchor) {
                        adItem = new CommodityInfo.DataBeanX.DataBean();
                        // A missing image, title or description throws JSONException and that ad
                        // is skipped.
                        adItem.setUrl(quadNativeAd.getContent().getJSONArray("contentimg").getString(0));
                        adItem.setTitle(quadNativeAd.getContent().getString("title"));
                        adItem.setSubtitle(quadNativeAd.getContent().getString("desc"));
                        adItem.setId(0);
                        adItem.setIs_album(2);
                        double coinTimer = Double.valueOf(AppPrefs.getRate()) * 0.0;
                        if (adMode == 1) {
                            Message message = new Message();
                            message.what = 3;
                            uiHandler.sendMessage(message);
                        } else if (adMode == 2) {
                            Message message = new Message();
                            message.what = 4;
                            uiHandler.sendMessage(message);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAdLoadFailed(int i, String s) {
                Log.e("ad failed: ", String.valueOf(i) + ":" + s);
            }
        });

        commodityList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                //能否向下滑动,false表示到了底部
                if (newState == RecyclerView.SCROLL_STATE_IDLE && (recyclerView.getChildCount() > 0)) {
                    if (!recyclerView.canScrollVertically(1)) {
                        LogUtils.debug("dev", "coupon list has ended");
                        if (!refreshLayout.isRefreshing() && canLoadMore) {// 如果未处于刷新状态
                            loadMode = 1;
                            refreshData(false);
                            canLoadMore = false;
                        }
                    }
                }

                //手指开始滑动的时候
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    // Each new drag posts a fresh timer event carrying the page flag and the host
                    // activity's simple name.
                    timerEvent = new GoldTimerEvent(pageTypeTag, true, getActivity().getClass().getSimpleName());
                    EventBus.getDefault().post(timerEvent);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                lastVisiblePos = linearLayoutManager.findLastVisibleItemPosition();
                firstVisiblePos = linearLayoutManager.findFirstVisibleItemPosition();
                Log.i("adapterNowPos==========", lastVisiblePos + "");
                itemCount = linearLayoutManager.getItemCount();
                lastVisible = linearLayoutManager.findLastVisibleItemPosition();
                //滑到第10条时显示返回顶部按钮
                if (lastVisible == 10) {
                    if (showBackTop) {
                        backToTopView.setVisibility(View.VISIBLE);
                        backToTopView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                commodityList.scrollToPosition(0);
                                commodityList.smoothScrollToPosition(0);
                                backToTopView.setVisibility(View.GONE);
                                showBackTop = false;
                            }
                        });
                    }
                }
                if (firstVisiblePos == 0) {
                    backToTopView.setVisibility(View.GONE);
                    showBackTop = true;
                }
                //这里判断方向,向上滑动dy小于0,向下滑动dy大于0
                if (dy > 0) {
                    scrollAnchor = firstVisiblePos;
                    //添加展示逻辑
                    if (lastVisible >= adPos && adPending) {
                        if(lastVisible >= adPos && adPending &&adPos > 0){
                            try {
                                if (nativeAd != null) {
                                    nativeAd.onAdShowed(commodityList);
                                    adPending = false;
                                    Log.i("show", scrollAnchor + "");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // Triggers when lastVisiblePos is 7, 17, 27 and so on: at 17 the ad slot is 19
                    // and "17" is recorded, so scrolling past 17 again does not reload. The load
                    // also needs the slot not above the first visible row and
                    // DateUtils.isExpiredOverThreeDays() to return true.
                    if ((lastVisiblePos + 3) % 10 == 0 && lastVisiblePos != 0) {
                        Log.i("adapterNowPos", lastVisiblePos + "");
                        if (canLoadAd) {
                            adMode = 1;
                        }
                        nextAdPos = lastVisiblePos + 2;
                        if (!loadedPositions.contains(lastVisiblePos + "")) {
                            if (adLoader != null) {
                                adPos = lastVisiblePos+2;
                                loadedPositions.add(lastVisiblePos + "");
                                if(adPos >= scrollAnchor && DateUtils.isExpiredOverThreeDays()){
                                    adLoader.loadAds();
                                }
                            }
                            canLoadAd = false;
                        }
                    } else if ((firstVisiblePos - 2) % 10 == 0 && firstVisiblePos > 2) {
                        canLoadAd = true;
                    }
                }
            }
        });
    }

    // 隐藏等待框
    private void hideLoading() {
        // Also stops the swipe spinner, so both the dialog and the pull refresh end on success or
        // failure.
        loadingDialog.dismiss();
        if (refreshLayout != null) {
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
        }
    }

    /**
     * pull true restarts at page 1 and shows the dialog unless the swipe spinner already shows
     * progress; false requests the current next page. movingSecInfo must already be set, and a
     * tabIndex outside the category list sends nothing.
     */
    private void refreshData(boolean pull) {
        isRefresh = pull;
        if (pull) {
            page = 1;
            if (!refreshLayout.isRefreshing()) {
                loadingDialog.show();
            }
        }
        if (tabIndex < movingSecInfo.getData().size()) {
            requestArticles(page, movingSecInfo.getData().get(tabIndex).getName());
        }
    }

    // 按分类请求商品列表，"精选"不带分类参数
    public void requestArticles(int page, String key) {
        // Both forms send tag, page and the stored sex value; one key sends an empty cat value,
        // and any other key is sent as cat.
        if (key.equals("精选")) {
            JinbiApi.getRequest("https://apiv2.coupons.example/articles?" + "tag=" + tag + "&page=" + page + "&sort=newcommodity&cat=&q=&sex=" + AppPrefs.getSex(), responseCallback);
        } else {
            JinbiApi.getRequest("https://apiv2.coupons.example/articles?" + "tag=" + tag + "&page=" + page + "&sort=newcommodity&cat=" + key + "&q=&sex=" + AppPrefs.getSex(), responseCallback);
        }
    }

    //首页金币功能，上报金币接口
    private void commitGold() {
        // Reports the stored coin amount under category id 2. The answer is re-posted on EventBus
        // tagged native3 so onResponseMsg reacts only to these reports; an unparsable answer
        // becomes code 40000 and shows nothing.
        GoldCommitInfo goldCommitInfo = new GoldCommitInfo();
        goldCommitInfo.setCat_id(2);
        goldCommitInfo.setMoney(Integer.valueOf(AppPrefs.getCoin()));
        goldCommitInfo.setDescribe(AppPrefs.getIncomeTypeName(2));
        String jsonStr = JsonUtils.toJson(goldCommitInfo);
        JinbiApi.coinAdd(jsonStr, new MainThreadCallback() {
            @Override
            public void handleResponse(String json, String error) {
                CommitGoldResult commitGoldResult = JsonUtils.fromJson(json, CommitGoldResult.class);
                if (commitGoldResult == null) {
                    commitGoldResult = new CommitGoldResult();
                    commitGoldResult.setCode(40000);
                }
                commitGoldResult.setDes("native3");
                commitGoldResult.setGold(Integer.valueOf(AppPrefs.getCoin()));
                EventBus.getDefault().post(commitGoldResult);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResponseMsg(CommitGoldResult commitGoldResult) {
        //弹出金币弹框
        if (commitGoldResult.getCode() == 200 && commitGoldResult.getDes().equals("native3")) {
            DialogUtils.showGetGoldDialog(getActivity(), Integer.valueOf(AppPrefs.getCoin()).intValue(), AppPrefs.getIncomeTypeName(2));
            //更新用户浏览金币
            DataLoader.loadBrowseCount();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so no event reaches a destroyed fragment.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onReceiveMessage(IndexMovingSecInfo movingPart) {
        // Sticky, so the latest category list posted before registration is also received.
        movingSecInfo = movingPart;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onExceptionMsg(Exception exception) {
        // Only the first exception ever received can toast, and only while this tab is visible to
        // the user; later ones are counted silently.
        if (exceptionCount < 1) {
            // 页面可见才弹，防止其他页面弹出错误提示信息
            if (getUserVisibleHint()) {
                ToastUtils.showNetworkError(exception);
            }
        }
        exceptionCount++;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (rootView != null) {
            // Detaches the cached view from its old container so onCreateView can return it into a
            // new one; adding a view that still has a parent throws IllegalStateException.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            parent.removeView(rootView);
        }
    }

}
