/*
 * Shows the commodities of one tag as a two-column paged grid, with pull-to-refresh, load-more at
 * the bottom, a back-to-top button and a browsing gold timer. loadPage sends a GET for one page of
 * the tag, and dataCallback parses the answer and posts it to handler tagged with the page it
 * answers. handleMessage then applies it to items, the list the adapter shows, and advances page.
 * The scroll listener, refresh and the handler share page, loadMode and canLoadMore: refresh(true)
 * restarts at page 1, while refresh(false) asks for the page the handler last advanced to.
 * EventBus subscribers, registered from onCreate to onDestroy, feed the gold timer from browse
 * counts and gold-claim results.
 */
package com.bradavio.fastpat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bradavio.fastpat.R;
import com.bradavio.fastpat.adapter.SpecialAdapter3;
import com.bradavio.fastpat.http.AuthCallback;
import com.bradavio.fastpat.model.ArticlesTagInfo;
import com.bradavio.fastpat.model.BrowseCount;
import com.bradavio.fastpat.model.CommitGoldResult;
import com.bradavio.fastpat.model.CommodityInfo;
import com.bradavio.fastpat.utils.AppPrefs;
import com.bradavio.fastpat.utils.DialogUtils;
import com.bradavio.fastpat.utils.JsonUtils;
import com.bradavio.fastpat.utils.LogUtils;
import com.bradavio.fastpat.view.GoldTimerManager;
import com.bradavio.fastpat.view.GridSpacingDecoration;
import com.bradavio.fastpat.view.LoadingDialogHelper;
import com.bradavio.fastpat.api.DataLoader;
import com.bradavio.fastpat.api.JinbiApi;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.HttpUrl;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/****
 *   专题活动分类activity
 */

public class FuncSpecialActivity extends BaseActivity {

    private RecyclerView recyclerView;                 //专题的recylerview
    private SwipeRefreshLayout refreshLayout;          //刷新容器
    private ImageView backButton;                      //返回键
    /**
     * The list is handed to the adapter when the adapter is built. After that it is only cleared
     * and extended in place, each time followed by notifyDataSetChanged or by building the
     * adapter.
     */
    private List<CommodityInfo.DataBeanX.DataBean> items = new ArrayList<>();         //专题商品数据
    private TextView titleView;                                //顶部标题
    private int unusedCounter = 0;
    private LoadingDialogHelper loadingDialog;                 //旋转框
    private String specialName = "";                           //标签tag
    /**
     * The empty view is shown only while this is 1, that is, before any refresh (2) or load-more
     * (3) has changed it.
     */
    private int loadMode = 1;                                  //用作加载模式切换：初始化/下拉刷新/上滑刷新
    private SpecialAdapter3 adapter;                           //专题adapter
    /**
     * Advanced by one in the handler after each applied answer, so an answer for page 1 leaves 2
     * for the next load-more; refresh(true) sets it back to 1.
     */
    private int page = 1;                                      //下一次请求的页码
    private View loadingLayout;                                //加载界面
    private View emptyLayout;                                  //空页面
    private ArticlesTagInfo tagInfo;
    /**
     * Last parsed answer. It is null until the first page arrives, so the scroll listener asks for
     * no more before then, and its isToEnd flag stops load-more.
     */
    private CommodityInfo commodityInfo;
    private int lastVisiblePos;                               //最后一个可见条目
    private int firstVisiblePos;                              //第一个可见条目
    private int itemCount;                                    //条目总数
    private int unusedPosition;
    private boolean enabled = true;
    private Boolean refreshRequested = true;                  //是否请求刷新？默认为true， false时为加载更多
    private int unusedOffset = 0;
    private ImageView topButton;                              //置顶图片
    private Boolean showTopButton = true;                     //是否显示置顶
    /**
     * Guards against overlapping load-more requests: cleared when one is sent, set again by the
     * handler.
     */
    private Boolean canLoadMore = true;
    private GoldTimerManager donutProgress;
    private ImageView searchButton;              //搜索按钮
    private static final String TAG = FuncSpecialActivity.class.getSimpleName();         //日志 tag

    /**
     * Message codes: 1 carries a parsed CommodityInfo with the answered page in arg1, and 2 means
     * failure with no object.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // An answer for another page than the one now expected (a load-more answer that a
            // refresh overtook, or a repeated one) is dropped.
            if (msg.what == 1 && msg.arg1 != page) {
                return;
            }
            //关掉加载圈
            stopLoading();
            // 2: the request failed or its answer held no page; the user may pull or reach the
            // bottom again.
            if (msg.what == 2) {
                loadingLayout.setVisibility(View.GONE);
                canLoadMore = true;
                Toast.makeText(FuncSpecialActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
                return;
            }
            // The list is changed here, on the main thread the adapter reads it on. Page 1 means
            // an initial load or a pull-to-refresh, so the old list is replaced rather than
            // extended.
            commodityInfo = (CommodityInfo) msg.obj;
            if (page == 1) {
                items.clear();
            }
            items.addAll(commodityInfo.getData().getData());
            // Example: after page 1 is applied, page becomes 2, so the next load-more asks for
            // page 2, and a late answer for page 1 is then dropped by the arg1 check above.
            page++;


            //如果没有数据返回空界面，有数据则隐藏空界面
            if (items.size() == 0 && loadMode == 1) {
                // Reached only for an empty first load; after a refresh or load-more an empty list
                // takes the adapter branch instead.
                loadingLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);

            } else {

                //初始化模式的adapter添加 (or the first page with items after an empty one)
                if (adapter == null) {
                    //初始化adapter
                    adapter = new SpecialAdapter3(FuncSpecialActivity.this, items);

                    //设置布局管理器
                    GridLayoutManager manager = new GridLayoutManager(FuncSpecialActivity.this, 2);
                    // Every cell takes one of the two spans, so items fill the grid two to a row.
                    manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            return 1;
                        }
                    });
                    manager.setOrientation(LinearLayoutManager.VERTICAL);
                    recyclerView.setLayoutManager(manager);

                    //设置item间的间隔
                    recyclerView.addItemDecoration(new GridSpacingDecoration(2, 10, false));
                    // This branch runs only while adapter is null, so the spacing decoration is
                    // added once; RecyclerView would stack a second one.
                    recyclerView.setAdapter(adapter);

                    //关掉加载界面
                    loadingLayout.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.GONE);
                    //允许上滑加载
                    canLoadMore = true;

                    //上滑和下拉刷新模式的添加
                } else {
                    if (adapter != null) {
                        // Refresh and load-more both reuse the adapter, and the whole list is
                        // redrawn because a refresh cleared it.
                        adapter.notifyDataSetChanged();
                        //允许上滑加载
                        canLoadMore = true;
                    }
                }

                //没有更多数据了则通知adapter
                if (commodityInfo.getData().isToEnd()) {
                    // Marks the end for the adapter; the scroll listener reads the same isToEnd
                    // flag from commodityInfo to stop asking for pages.
                    if(adapter != null) {
                        adapter.setNoMore(true);
                    }
                }

                //单项监听
                if (adapter != null) {
                    // Set again after each applied page; the listener reads items when clicked, so
                    // it sees the current list.
                    adapter.setListener(new SpecialAdapter3.OnItemClickListener() {
                        @Override
                        public void onItemClick(RecyclerView.ViewHolder vh, int position) {
                            // Album entries post their id on EventBus and open SpecialActivity
                            // with it; any other entry opens the detail page with item_id as a
                            // String extra.
                            if (items.get(position).getIs_album() == 1) {
                                EventBus.getDefault().post(items.get(position).getId());

                                //跳转专题
                                Intent intent = new Intent(FuncSpecialActivity.this, SpecialActivity.class);
                                intent.putExtra("special_id", items.get(position).getId());
                                startActivity(intent);
                            } else {

                                Intent intent = new Intent(FuncSpecialActivity.this, CommodityDetailsActivity.class);
                                intent.putExtra("item_id", "" + items.get(position).getItem_id());
                                startActivity(intent);
                            }
                        }
                    });
                }
            }
        }
    };


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special);
        // Registered here and unregistered in onDestroy, so the subscribers below receive events
        // for the activity's whole life.
        EventBus.getDefault().register(this);

        //获取专题名标签tag
        Intent intent = getIntent();
        // Serves both as the title and as the tag in every page request; initViews calls equals on
        // it, so the extra must be present.
        specialName = intent.getStringExtra("special_name");

        initViews();
    }

    /**
     * Binds the views and sets the title, then sends the first page request and the browse count
     * load. It then wires pull-to-refresh, load-more, back-to-top, back and search.
     */
    private void initViews() {

        recyclerView = (RecyclerView) findViewById(R.id.special_list);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.special_pull);
        backButton = (ImageView) findViewById(R.id.special_back);
        titleView = (TextView) findViewById(R.id.tab_brand);
        loadingLayout = findViewById(R.id.layout_loading);
        emptyLayout = findViewById(R.id.layout_empty);
        topButton = (ImageView) findViewById(R.id.lable_top);
        searchButton = (ImageView) findViewById(R.id.search_white);

        refreshLayout.setColorSchemeResources(android.R.color.holo_red_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_green_dark);

        //旋转小圈
        loadingDialog = new LoadingDialogHelper(this, "正在加载...", true);

        //背景色
        recyclerView.setBackgroundColor(0xfff5f5f5);

        // Two tags get a fixed display title; any other tag is shown as it is.
        if (specialName.equals("hot")) {
            titleView.setText("实时最热");
        } else if (specialName.equals("聚划算")) {
            titleView.setText("淘宝聚划算+券");
        } else {
            titleView.setText(specialName);
        }

        // Mode 1 and page 1 must be set before the first request. That way the handler builds the
        // adapter and clears the list.
        loadMode = 1;
        page = 1;

        //旋转金币计时器初始化
        donutProgress = GoldTimerManager.getInstance();
        // The timer is a shared instance bound to this layout's progress view; onPause stops it,
        // and it restarts on load and on each drag.
        donutProgress.bindProgressView(this, R.id.donut_progress);

        // First request, mode 1 and page 1; its answer builds the adapter in the handler.
        loadPage(page, specialName);
        DataLoader.loadBrowseCount();
        donutProgress.setRunning(true);

        //下拉刷新监听
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads from page 1; the swipe spinner already shows progress,
                // so refresh opens no dialog.
                refresh( true);
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            /**
             * 上拉加载的判断,和页面滑动对应的状态
             *
             */
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    donutProgress.setRunning(true);
                }

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (recyclerView.getChildCount() > 0) {
                        // 已滑到底部
                        if (!recyclerView.canScrollVertically(1)) {

                            LogUtils.debug("jdoe", "coupon list has ended");
                            //如果不是正在刷新
                            if (!refreshLayout.isRefreshing()) {
                                //判断是否可以加载更多
                                if (canLoadMore) {
                                    //下拉到底部了，加载更多数据
                                    if (commodityInfo != null && !commodityInfo.getData().isToEnd()) {
                                        // Load-more runs only after a first page has been parsed
                                        // and the server has not flagged the end of the list. Mode
                                        // 3 leaves page as it is, so the page number already
                                        // advanced by the handler is the one requested.
                                        loadMode = 3;
                                        refresh( false);
                                        // Blocks more load-more requests while this one is
                                        // pending. The handler sets canLoadMore back to true once
                                        // a response has been applied to an existing adapter, or
                                        // the request failed.
                                        canLoadMore = false;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            /*
             *使用onScrolled实现滚动按钮的显示和隐藏
             */
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // GridLayoutManager is a LinearLayoutManager, so the cast fits the manager the
                // handler sets.
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                //最后一个可见item
                lastVisiblePos = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                //第一个可见item
                firstVisiblePos = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                Log.i("adapterNowPos==========", lastVisiblePos + "");
                //条目总数
                itemCount = manager.getItemCount();

                //如果最后可见的是第10个：出现置顶
                if (manager.findLastVisibleItemPosition() == 10 && showTopButton) {
                    topButton.setVisibility(View.VISIBLE);
                    topButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //回到第一个item位置
                            recyclerView.scrollToPosition(0);
                            recyclerView.smoothScrollToPosition(0);
                            topButton.setVisibility(View.GONE);
                            showTopButton = false;
                        }
                    });
                }
                //如果是第一个则不显示置顶
                if (firstVisiblePos == 0) {
                    // Back at the top, the button is hidden and allowed to show again.
                    topButton.setVisibility(View.GONE);
                    showTopButton = true;
                }
            }
        });

        //返回键
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //搜索
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳到搜索宝贝界面
                Intent intent = new Intent(FuncSpecialActivity.this, CouponSearchActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * With true, the list reloads from page 1 in mode 2, showing the dialog unless the swipe
     * spinner is already running. With false, the current page value is requested with no reset.
     */
    private void refresh( boolean request) {
        refreshRequested = request;
        if (request) {
            page = 1;
            loadMode = 2;

            if (!refreshLayout.isRefreshing()) {
                loadingDialog.show();
            }
        }
        loadPage(page, specialName);
    }

    @Override
    protected void onPause() {
        super.onPause();
        donutProgress.setRunning(false);
    }


    /**
     * 停止loading
     */
    private void stopLoading() {
        // Closes both the dialog and the swipe spinner, whichever one started the load.
        loadingDialog.dismiss();
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * 加载指定页面的数据
     *
     * @param page 页码
     * @param tag  标签
     */
    public void loadPage(int page, String tag) {
        // dataCallback reads the page parameter set here back from the URL, to tag the answer with
        // its page.
        JinbiApi.getRequest("https://api.shop.example/articles?" +
                "tag=" + tag + "&page=" + page + "&sort=" + "newcommodity&cat=&q=", dataCallback);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMessage(int itemId) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTagMessage(String tag) {
    }

    /**
     * Takes the server's earned count when the code is 200. The timer is reset at 100 or more, and
     * that check runs whatever the code.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(BrowseCount message) {
        if (message.getCode() == 200) {
            donutProgress.setEarnedCount(message.getTimes());
        }
        if (donutProgress.getEarnedCount() >= 100) {
            donutProgress.reset();
        }
    }

    /**
     * 接收到浏览时间累积完成返成功的数据
     *
     * @param message 领取金币的结果
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResponseMsg(CommitGoldResult message) {
        // Only browse rewards tagged with this activity's TAG are handled. The timer resumes
        // whether the claim succeeded or not, and a success also reloads the browse count.
        if (message.getDes().equals("browse") && message.getTag().equals(TAG)) {
            donutProgress.setRunning(true);
            if (message.getCode() == 200) {
                DialogUtils.showGetGoldDialog(this, message.getGold(), AppPrefs.getIncomeTypeName(1));
                DataLoader.loadBrowseCount();
            } else {
                Toast.makeText(this, "金币领取失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 接收到出错消息
     *
     * @param exceptionMessage 异常
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onExceptionMsg(Exception exceptionMessage) {
    }

    /**
     * 请求回调
     */
    private okhttp3.Callback dataCallback = new AuthCallback() {
        @Override
        public void handleResponse(String respString, String url) {
            try {
                CommodityInfo info = JsonUtils.fromJson(respString, CommodityInfo.class);
                // The handler was created with the activity on the main thread, so handleMessage
                // is where the list and the views are touched. arg1 is the page answered.
                Message message = new Message();
                // A parsed answer without a page list counts as a failure (code 2).
                message.what = info.getData().getData() != null ? 1 : 2;
                message.obj = info;
                // Example: a URL ending "&page=3" gives arg1 3, which the handler compares with
                // page.
                message.arg1 = Integer.parseInt(HttpUrl.parse(url).queryParameter("page"));
                handler.sendMessage(message);
            } catch (RuntimeException e) {
                // not JSON, or no data (e.g. an answer with another code)
                handler.sendEmptyMessage(2);
            }
        }

        @Override
        public void handleFailure(IOException e, Call call) {
            // A network failure is handled like a bad answer: code 2.
            handler.sendEmptyMessage(2);
        }
    };
}
