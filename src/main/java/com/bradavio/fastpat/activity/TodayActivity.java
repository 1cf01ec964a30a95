/*
 * Shows one topic's commodity list with pull-to-refresh, paging at the bottom and a back-to-top
 * button, while driving the shared browse-gold timer. initViews wires the views and issues the
 * first loadPage. httpCallback parses each answer and hands it to uiHandler as a Message, and
 * uiHandler alone changes commodities and the list views. page holds the page expected next:
 * uiHandler drops answers for any other page and adds 1 after appending. EventBus subscribers
 * update the timer from browse counts and show the gold dialog when a browse reward tagged for
 * this class returns.
 */
package com.bradavio.fastpat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bradavio.fastpat.R;
import com.bradavio.fastpat.adapter.CommodityAdapter2;
import com.bradavio.fastpat.api.DataLoader;
import com.bradavio.fastpat.api.JinbiApi;
import com.bradavio.fastpat.http.AuthCallback;
import com.bradavio.fastpat.model.BrowseCount;
import com.bradavio.fastpat.model.CommitGoldResult;
import com.bradavio.fastpat.model.CommodityInfo;
import com.bradavio.fastpat.utils.AppPrefs;
import com.bradavio.fastpat.utils.DialogUtils;
import com.bradavio.fastpat.utils.JsonUtils;
import com.bradavio.fastpat.utils.LogUtils;
import com.bradavio.fastpat.view.GoldTimerManager;
import com.bradavio.fastpat.view.LoadingDialogHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.HttpUrl;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TodayActivity extends BaseActivity {
    //标识tag
    private static final String TAG = TodayActivity.class.getSimpleName();
    private RecyclerView recyclerView;
    private CommodityAdapter2 adapter;                   //商品适配器
    /**
     * Last accepted answer; the scroll listener reads its end flag to decide whether another page
     * exists, and while it is null no load-more is sent.
     */
    private CommodityInfo commodityInfo;
    /**
     * Read from the special_name extra and sent as the tag query parameter; the value "hot" gets a
     * fixed title instead of itself.
     */
    private String specialName = "";                                //专题名称
    /**
     * 1 = first load, 2 = pull refresh, 3 = load more. uiHandler creates the adapter and layout
     * manager for the first page with rows; later pages just notify the existing adapter.
     */
    private int loadMode = 1;                               //正常模式
    /**
     * The only page uiHandler accepts; refresh(true) resets it to 1 and each accepted answer adds
     * 1.
     */
    private int page = 1;
    /**
     * Handed to the adapter by reference, so it is changed only on the main thread in uiHandler
     * and the adapter is then notified.
     */
    private List<CommodityInfo.DataBeanX.DataBean> commodities = new ArrayList<>();
    /**
     * Set by refresh(): true for a pull refresh, false for load more.
     */
    private Boolean isRefresh = true;
    private SwipeRefreshLayout swipeRefreshLayout;                  //下拉刷新
    /**
     * The GoldTimerManager singleton, bound to this screen's donut view; a drag sets it running
     * and onPause stops it.
     */
    private GoldTimerManager donutProgress;
    private int lastVisiblePosition;
    private int firstVisiblePosition;
    private ImageView backButton;                                    //返回按钮
    private ImageView backToTopButton;                               //返回顶部按钮
    /**
     * Lets the back-to-top button show once per trip down the list: a tap clears it, and reaching
     * the first row sets it again.
     */
    private Boolean showBackToTop = true;
    private ImageView searchButton;                                   //搜索按钮
    private TextView brandTitle;                                     //专题名称
    private LoadingDialogHelper loadingDialog;
    private View loadingLayout;                                      //加载中View
    private View emptyLayout;                                        //空空如也View


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special);
        //注册事件
        EventBus.getDefault().register(this);
        specialName = getIntent().getStringExtra("special_name");
        initViews();
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.special_list);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.special_pull);
        backButton = (ImageView) findViewById(R.id.special_back);
        brandTitle = (TextView) findViewById(R.id.tab_brand);
        loadingLayout = findViewById(R.id.layout_loading);
        emptyLayout = findViewById(R.id.layout_empty);
        backToTopButton = (ImageView) findViewById(R.id.lable_top);
        searchButton = (ImageView) findViewById(R.id.search_white);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_red_dark, android.R.color.holo_orange_dark, android.R.color.holo_green_dark);
        // Shown by refresh(true) only when the swipe spinner is not already visible, and dismissed
        // in hideLoading.
        loadingDialog = new LoadingDialogHelper(this, "正在加载...", true);
        if (specialName.equals("hot")) {
            brandTitle.setText("实时最热");
        } else {
            brandTitle.setText(specialName);
        }
        // loadMode 1 lets an empty first page show the empty view, and page 1 is the value the
        // first answer must carry.
        loadMode = 1;
        page = 1;
        // The timer is a singleton, so it is bound to this layout's donut view before it is
        // started below.
        donutProgress = GoldTimerManager.getInstance();
        donutProgress.bindProgressView(this, R.id.donut_progress);
        loadPage(page, specialName);
        // Fetched next to the first page; onReceiveMsg applies BrowseCount events to the timer.
        DataLoader.loadBrowseCount();//获取浏览用户信息
        donutProgress.setRunning(true);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                TodayActivity.this.refresh(true);
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any drag sets the shared timer running again, including after onPause stopped
                // it.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    donutProgress.setRunning(true);
                }
                // Load more fires when scrolling stops and the list cannot go further down, while
                // no swipe refresh runs, a first answer exists and the server has not flagged the
                // end. For example after pages 1 and 2 are in, page is 3 and refresh(false)
                // requests page 3.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && recyclerView.getChildCount() > 0) {
                    if (!recyclerView.canScrollVertically(1)) {
                        LogUtils.debug("devlog", "coupon list has ended");
                        if (!swipeRefreshLayout.isRefreshing() && commodityInfo != null && !commodityInfo.getData().isToEnd()) {
                            loadMode = 3;
                            refresh(false);
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The cast relies on the LinearLayoutManager that uiHandler installs with the
                // first adapter.
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition();
                firstVisiblePosition = linearLayoutManager.findFirstVisibleItemPosition();
                Log.i("adapterNowPos==========", "" + lastVisiblePosition);
                itemCount = linearLayoutManager.getItemCount();
                // The button shows on a scroll event whose last visible row is exactly position 10
                // while showBackToTop is set; its click listener is replaced each time.
                if (linearLayoutManager.findLastVisibleItemPosition() == 10 && showBackToTop) {
                    backToTopButton.setVisibility(View.VISIBLE);
                    backToTopButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Jumps to the top, also issues a smooth scroll there, then hides the
                            // button and clears showBackToTop so it stays hidden until the first
                            // row is reached again.
                            TodayActivity.this.recyclerView.scrollToPosition(0);
                            TodayActivity.this.recyclerView.smoothScrollToPosition(0);
                            backToTopButton.setVisibility(View.GONE);
                            showBackToTop = false;
                        }
                    });
                }
                // Reaching the first row hides the button and re-arms it for the next trip down.
                if (firstVisiblePosition == 0) {
                    backToTopButton.setVisibility(View.GONE);
                    showBackToTop = true;
                }
            }

        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TodayActivity.this, CouponSearchActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * true restarts from page 1 in mode 2 and shows the dialog only when the swipe spinner is not
     * already up. false requests the current page, the next one not yet loaded, and keeps the
     * loadMode the caller set.
     */
    private void refresh(boolean refresh) {
        isRefresh = refresh;
        if (isRefresh) {
            page = 1;
            loadMode = 2;
            if (!swipeRefreshLayout.isRefreshing()) {
                loadingDialog.show();
            }
        }
        // Both modes go through loadPage, so their answers meet the same page check in uiHandler.
        loadPage(page, specialName);
    }

    private int itemCount;

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the shared timer while this screen is hidden; a later drag in the list restarts
        // it.
        donutProgress.setRunning(false);
    }

    /**
     * Ends both the dialog and the swipe spinner, whichever one the request started.
     */
    private void hideLoading() {
        loadingDialog.dismiss();
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    private int count = 0;
    private int lastPosition;

    /**
     * Built during construction on the main thread with no looper given, so messages run on the
     * main looper: 1 carries a parsed answer, 2 a failure.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // An answer for another page than the one now expected (a load-more answer that a
            // refresh overtook, or a repeated one) is dropped.
            if (msg.what == 1 && msg.arg1 != page) {
                return;
            }
            // Dropped stale answers return before this, leaving the indicators up for the awaited
            // answer; failures still reach it.
            hideLoading();
            // 2: the request failed or its answer held no page; the user may pull or reach the
            // bottom again.
            if (msg.what == 2) {
                loadingLayout.setVisibility(View.GONE);
                Toast.makeText(TodayActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
                return;
            }
            // The rows are stored here, on the main thread the adapter reads them on. Page 1 is
            // either a first load or a pull refresh, so the old rows are dropped first.
            commodityInfo = (CommodityInfo) msg.obj;
            if (page == 1) {
                commodities.clear();
            }
            // The row list is non-null here, since httpCallback sends what 1 only when it is
            // present.
            commodities.addAll(commodityInfo.getData().getData());
            // page now names the next page to request: after page 1 is appended it becomes 2, the
            // value the next load-more sends and the next answer must carry.
            page++;
            // The empty view is used only on a first load with no rows; an empty refresh result
            // goes on to the adapter branch and shows an empty list.
            if (commodities.size() == 0 && loadMode == 1) {
                loadingLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
            } else {
                // The first answer with rows creates the adapter over commodities and installs the
                // layout manager the scroll listener casts; later answers only notify it.
                if (adapter == null) {
                    adapter = new CommodityAdapter2(TodayActivity.this, commodities);
                    recyclerView.setLayoutManager(new LinearLayoutManager(TodayActivity.this));
                    recyclerView.setAdapter(adapter);
                    loadingLayout.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.GONE);
                } else if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

                // Once the server flags the end, the adapter is told there is no more, and the
                // scroll listener stops asking while this answer is the last one.
                if (commodityInfo.getData().isToEnd()) {
                    if (adapter != null) {
                        adapter.setNoMore(true);
                    }
                }

                if (adapter != null) {
                    // Replaced on every accepted answer; rows are looked up by adapter position in
                    // commodities. Rows with is_album 1 post their id on EventBus and open
                    // SpecialActivity with it, and all others open CommodityDetailsActivity with
                    // item_id as a string.
                    adapter.setListener(new CommodityAdapter2.OnItemClickListener() {
                        @Override
                        public void onItemClick(RecyclerView.ViewHolder holder, int position) {
                            if (commodities.get(position).getIs_album() == 1) {
                                EventBus.getDefault().post(commodities.get(position).getId());
                                Intent intent = new Intent(TodayActivity.this, SpecialActivity.class);
                                intent.putExtra("special_id", commodities.get(position).getId());//专题id
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(TodayActivity.this, CommodityDetailsActivity.class);
                                intent.putExtra("item_id", commodities.get(position).getItem_id() + "");//专题页商品id
                                startActivity(intent);
                            }
                        }
                    });
                }

            }

        }
    };

    /**
     * Shared by every loadPage call; each outcome becomes a message to uiHandler, failure as 2.
     */
    private okhttp3.Callback httpCallback = new AuthCallback() {

        @Override
        public void handleFailure(IOException exception, Call call) {
            uiHandler.sendEmptyMessage(2);
        }

        @Override
        public void handleResponse(String jsonString, String url) {
            try {
                // The list and the views are touched only in uiHandler. This callback parses the
                // response and posts it as message 1, arg1 the page answered.
                CommodityInfo info = JsonUtils.fromJson(jsonString, CommodityInfo.class);
                Message message = new Message();
                // what is 2 when the answer holds no row list, so uiHandler shows a toast instead
                // of appending.
                message.what = info.getData().getData() != null ? 1 : 2;
                message.obj = info;
                // The page is read back from the request url: a url with page=3 gives arg1 3,
                // which uiHandler compares with page. A missing or non-numeric parameter throws
                // and lands in the catch.
                message.arg1 = Integer.parseInt(HttpUrl.parse(url).queryParameter("page"));
                uiHandler.sendMessage(message);

            } catch (RuntimeException ex) {
                // not JSON, or no data (e.g. an answer with another code)
                uiHandler.sendEmptyMessage(2);
            }
        }
    };

    /**
     * Builds the list query from the topic name and page with a fixed sort and empty cat and q,
     * and sends it through JinbiApi; handleResponse later reads back the page embedded here.
     */
    public void loadPage(int page, String specialName) {
        String url = "https://apiv2.shop.example/articles?" +
                "tag=" + specialName +
                "&page=" + page + "&sort=newcommodity" + "&cat=" + "&q=";
        JinbiApi.getRequest(url, httpCallback);
    }

    /**
     * Pairs with the register in onCreate so no further events reach this finished activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private int offset = 0;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMessage(int msg) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTagMessage(String tag) {
    }

    /**
     * Takes the server's count when code is 200. An earned count of 100 or more then resets the
     * timer, whether or not this event changed it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(BrowseCount browseCount) {
        if (browseCount.getCode() == 200) {
            donutProgress.setEarnedCount(browseCount.getTimes());
        }
        if (donutProgress.getEarnedCount() >= 100) {
            donutProgress.reset();
        }
    }

    /**
     * 浏览时间到了返回赚钱信息，获取收益
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResponseMsg(CommitGoldResult result) {
        // Results go to every subscriber on the bus, so only browse rewards tagged with this
        // class's TAG act here. The timer restarts either way; on code 200 the gold dialog shows
        // with income type 1 and the browse count is reloaded.
        if (result.getDes().equals("browse") && result.getTag().equals(TAG)) {
            donutProgress.setRunning(true);
            if (result.getCode() == 200) {
                DialogUtils.showGetGoldDialog(TodayActivity.this, result.getGold(), AppPrefs.getIncomeTypeName(1));
                DataLoader.loadBrowseCount();
            } else {
                Toast.makeText(TodayActivity.this, "金币领取失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onExceptionMsg(Exception e) {
    }


}
