/*
 * Shows one special topic as a two-column grid of articles: the topic id from the starting intent
 * is looked up for its tag, and that tag then drives paged article requests. OkHttp callbacks
 * parse the JSON off the main thread and post a Message to uiHandler. uiHandler drops answers for
 * a page no longer expected, appends to the shared articles list and advances page.
 * Pull-to-refresh resets page to 1 and reloads, and stopping at the bottom of the grid asks for
 * the next page, gated by canLoadMore, which is cleared once the request is sent and set back to
 * true by uiHandler. The activity also drives the shared GoldTimerManager progress view from
 * BrowseCount and CommitGoldResult events received over EventBus between onCreate and onDestroy.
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bradavio.fastpat.R;
import com.bradavio.fastpat.adapter.ArticlesAdapter;
import com.bradavio.fastpat.adapter.SpecialAdapter2;
import com.bradavio.fastpat.api.DataLoader;
import com.bradavio.fastpat.api.JinbiApi;
import com.bradavio.fastpat.http.AuthCallback;
import com.bradavio.fastpat.model.ArticlesInfo;
import com.bradavio.fastpat.model.ArticlesTagInfo;
import com.bradavio.fastpat.model.BrowseCount;
import com.bradavio.fastpat.model.CommitGoldResult;
import com.bradavio.fastpat.utils.AppPrefs;
import com.bradavio.fastpat.utils.DialogUtils;
import com.bradavio.fastpat.utils.JsonUtils;
import com.bradavio.fastpat.utils.LogUtils;
import com.bradavio.fastpat.view.FeedRootRecyclerView;
import com.bradavio.fastpat.view.GoldTimerManager;
import com.bradavio.fastpat.view.GridSpacingDecoration;
import com.bradavio.fastpat.view.LoadingDialogHelper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SpecialActivity extends BaseActivity {
    private View emptyLayout;
    private View loadingLayout;
    private ImageView backButton;
    private TextView brandTitle;
    private ImageView topButton;
    private SwipeRefreshLayout pullRefresh;
    private RecyclerView specialList;
    private SpecialAdapter2 articleAdapter;
    private LoadingDialogHelper loadingDialog;
    /**
     * Recorded by specialList's onScrolled on every scroll event.
     */
    private int lastVisiblePos, firstVisiblePos;
    private int itemCount;
    private View recommendLayout;
    private SwipeRefreshLayout recommendRefresh;
    private SwipeRefreshLayout spareRefresh;
    private FeedRootRecyclerView commodityList;
    private ArticlesAdapter couponAdapter;
    private Boolean isRefresh;
    private GoldTimerManager progressHelper;
    private int pageCount;
    /**
     * Simple class name; onResponseMsg only acts on CommitGoldResult events whose tag equals it.
     */
    private static final String TAG = SpecialActivity.class.getSimpleName();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_special);

        // Registration lets the @Subscribe methods below receive events on the main thread;
        // without the matching unregister in onDestroy, EventBus would keep delivering to, and
        // referencing, a finished activity.
        EventBus.getDefault().register(this);

        Intent intent = getIntent();
        // 0 when the extra is absent; the id is used to request the tag and then the articles, and
        // album items open this same activity with another special_id.
        specialId = intent.getIntExtra("special_id", 0);
        specialName = intent.getStringExtra("special_name");

        initViews();
    }

    private void initViews() {
        // Inflated with no parent; commodityList is looked up inside this layout rather than in
        // the activity's content view.
        recommendLayout = LayoutInflater.from(this).inflate(R.layout.special_recommendlayout, null);
        specialList = (RecyclerView) findViewById(R.id.special_list);
        pullRefresh = (SwipeRefreshLayout) findViewById(R.id.special_pull);
        backButton = (ImageView) findViewById(R.id.special_back);
        loadingLayout = findViewById(R.id.layout_loading);
        emptyLayout = findViewById(R.id.layout_empty);
        topButton = (ImageView) findViewById(R.id.lable_top);
        brandTitle = (TextView) findViewById(R.id.tab_brand);
        searchButton = (ImageView) findViewById(R.id.search_white);
        commodityList = (FeedRootRecyclerView) recommendLayout.findViewById(R.id.commodity_list);

        // Shown by loadList for a refresh while the swipe spinner is not running, and dismissed by
        // dismissLoading on every handled message except stale page answers.
        loadingDialog = new LoadingDialogHelper(this, "正在加载...", true);
        // loadMode is 1 until the first refresh or load-more, 2 after a refresh and 3 after a
        // load-more; uiHandler shows the empty layout only for an empty result in mode 1.
        loadMode = 1;
        hasMore = 1;

        if (specialName != null) {
            brandTitle.setText(specialName);
        }
        pullRefresh.setColorSchemeResources(android.R.color.holo_red_dark, android.R.color.holo_orange_dark, android.R.color.holo_green_dark);

        // Starts the first load without the dialog: the tag answer triggers page 1 of the
        // articles, and loadingLayout stays visible until uiHandler handles an answer.
        loadTagInfo(specialId);

        // A shared instance bound to this activity's donut_progress view; loadBrowseCount's result
        // arrives later as a BrowseCount event handled in onReceiveMsg.
        progressHelper = GoldTimerManager.getInstance();
        progressHelper.bindProgressView(this, R.id.donut_progress);
        DataLoader.loadBrowseCount();
        progressHelper.setRunning(true);

        pullRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // couponPage is reset here, before loadList, because loadList(true) resets page
                // but not couponPage, and both go into the article URL.
                couponPage = 1;
                loadList(true);
            }
        });

        commodityList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any drag of this list restarts the gold timer, which onPause stops.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING){
                    progressHelper.setRunning(true);
                }
                if (newState == RecyclerView.SCROLL_STATE_IDLE && recyclerView.getChildCount() > 0) {
                    if (!recyclerView.canScrollVertically(1)) {
                        LogUtils.debug("tester", "coupon list has ended");

                        // 如果 正在刷新 不可加载 没有数据
                        if (pullRefresh.isRefreshing() ||!canLoadMore||hasMore == 0) {
                            return ;
                        }

                        // This listener advances page, while the specialList listener below
                        // advances couponPage instead; loadList(false) sends the current values of
                        // both.
                        loadMode = 3;

                        page = page+1;
                        loadList(false);

                        // Cleared after sending, so further bottom hits are ignored until
                        // uiHandler sets it back to true.
                        canLoadMore = false;
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        specialList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING){
                    progressHelper.setRunning(true);
                }
                if (newState == RecyclerView.SCROLL_STATE_IDLE && recyclerView.getChildCount() > 0) {
                    // The next page is asked for only when scrolling has stopped and the list
                    // cannot scroll further down (canScrollVertically(1) is false).
                    if (!recyclerView.canScrollVertically(1)) {
                        LogUtils.debug("tester", "coupon list has ended");

                        // 如果 正在刷新 不可加载 没有数据
                        if (pullRefresh.isRefreshing() ||!canLoadMore||hasMore == 0) {
                            return ;
                        }

                        loadMode = 3;

                        // page is not advanced here: uiHandler already moved it to the next page
                        // after the last answer, so loadList(false) asks for that page, e.g. page
                        // 2 after the first answer.
                        couponPage = couponPage+1;
                        loadList(false);

                        canLoadMore = false;
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The grid uses a GridLayoutManager, a subclass of LinearLayoutManager, so this
                // cast holds once the grid is set up.
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                lastVisiblePos = manager.findLastVisibleItemPosition();
                firstVisiblePos = manager.findFirstVisibleItemPosition();

                Log.i("adapterNowPos==========", "" + lastVisiblePos);
                itemCount = manager.getItemCount();

                // topButtonShown works as an arm flag: when the last visible position passes 20,
                // e.g. at 21, the button is shown and its listener set once, and not again until
                // the list returns to the top.
                if ((manager.findLastVisibleItemPosition() > 20)&&topButtonShown) {
                    topButton.setVisibility(View.VISIBLE);
                    topButtonShown = false;
                    topButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            specialList.scrollToPosition(0);
                            specialList.smoothScrollToPosition(0);
                            topButton.setVisibility(View.GONE);
                        }
                    });
                }
                // Reaching position 0 hides the button and arms it again.
                if (firstVisiblePos == 0) {
                    topButton.setVisibility(View.GONE);
                    topButtonShown = true;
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
                Intent intent = new Intent(SpecialActivity.this, CouponSearchActivity.class);
                startActivity(intent);
            }
        });


    }
    /**
     * Shared with SpecialAdapter2; it is modified only inside uiHandler, on the main thread.
     */
    private List<ArticlesInfo.DataBeanX.DataBean> articles = new ArrayList<>();
    private boolean autoLoad = true;
    /**
     * Next article page to request, starting at 1; a refresh resets it to 1, and uiHandler
     * compares each answer's page against it.
     */
    private int page = 1;
    private int loadMode = 1;
    /**
     * A value of 0 blocks both bottom-of-list loads; loadList(true) sets it back to 1.
     */
    private int hasMore = 1;
    private int offset = 0;
    private ArticlesInfo articlesInfo;
    private int specialId = 0;
    private String specialName;



    public void loadTagInfo(int tag_id) {
        // The topic id goes into the path; the answer, handled by tagCallback, supplies the tag
        // used by every article request.
        String url = "https://apiv2.shop.example/articles/" + tag_id;

        JinbiApi.getRequest(url, tagCallback);
    }


    /**
     * Created on the main thread, so list and view updates from the article callback are done here.
     */
    Handler uiHandler = new Handler() {
        // what 1 carries a parsed ArticlesInfo in obj and the answered page in arg1; for what 2
        // nothing is read from the message.
        @Override
        public void handleMessage(Message msg) {
            // An answer for another page than the one now expected (a next-page answer that a
            // refresh overtook) is dropped.
            if (msg.what == 1 && msg.arg1 != page) {
                return;
            }
            // Reached for both success and failure, so the dialog and the swipe spinner stop
            // either way.
            dismissLoading();
            // 2: the tag or article request failed or its answer held no page; the user may pull
            // or reach the bottom again.
            if (msg.what == 2) {
                loadingLayout.setVisibility(View.GONE);
                canLoadMore = true;
                Toast.makeText(SpecialActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
                return;
            }
            // The list is changed here, on the main thread the adapter reads it on. Page 1 means a
            // first load or a refresh, so the old items are dropped before appending.
            articlesInfo = (ArticlesInfo) msg.obj;
            if (page == 1) {
                articles.clear();
            }
            articles.addAll(articlesInfo.getData().getData());
            // page always holds the next page to request; after the first response it is 2.
            page++;
            // The empty layout is only for a first load; an empty refresh or load-more falls
            // through and the grid shows the list as it now is.
            if (articles.size() == 0 && loadMode == 1) {
                loadingLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
            } else {
                if (articleAdapter == null) {
                    // For the first non-empty answer the grid, its two columns and its spacing are
                    // set up once; later answers change articles and call notifyDataSetChanged.
                    articleAdapter = new SpecialAdapter2(SpecialActivity.this, articles);


                    GridLayoutManager gridLayoutManager = new GridLayoutManager(SpecialActivity.this, 2);
                    gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {

                            // Every item takes one of the two spans, so items sit two to a row.
                            return 1;
                        }
                    });
                    gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
                    specialList.setLayoutManager(gridLayoutManager);
                    specialList.addItemDecoration(new GridSpacingDecoration(2, 10, false));
                    specialList.setAdapter(articleAdapter);
                    loadingLayout.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.GONE);
                    canLoadMore = true;
                } else {
                    if (articleAdapter != null) {
                        articleAdapter.notifyDataSetChanged();
                        canLoadMore = true;
                    }
                }
                // isToEnd marks the last page; the adapter is told there is no more, while
                // canLoadMore stays true.
                if (articlesInfo.getData().isToEnd()) {
                    if (articleAdapter != null) {

                        articleAdapter.setNoMore(true);
                    }
                }
                if (articleAdapter != null) {

                    // Set again on each accepted answer; it reads articles at click time, so it
                    // follows the current list.
                    articleAdapter.setOnItemClickListener(new SpecialAdapter2.OnItemClickListener() {
                        @Override
                        public void onItemClick(RecyclerView.ViewHolder holder, int position) {
                            // Albums (is_album 1) post their id on EventBus and open another
                            // instance of this activity for that id; other items open the
                            // commodity detail page with item_id passed as a string.
                            if (articles.get(position).getIs_album() == 1) {
                                EventBus.getDefault().post(articles.get(position).getId());
                                Intent intent = new Intent(SpecialActivity.this, SpecialActivity.class);
                                intent.putExtra("special_id", articles.get(position).getId());
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(SpecialActivity.this, CommodityDetailsActivity.class);
                                intent.putExtra("item_id", articles.get(position).getItem_id() + "");
                                startActivity(intent);

                            }

                        }
                    });
                }
            }
        }
    };



    private void dismissLoading() {
        loadingDialog.dismiss();
        if (pullRefresh != null && pullRefresh.isRefreshing()) {
            pullRefresh.setRefreshing(false);
        }
    }

    private ArticlesTagInfo tagInfo;
    private String tag;

    private okhttp3.Callback tagCallback = new okhttp3.Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            // OkHttp runs these callbacks off the main thread, so results go through uiHandler
            // rather than touching views here.
            LogUtils.error("user", e.getMessage());
            uiHandler.sendEmptyMessage(2);
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            try {
                String responseText = response.body().string();
                tagInfo = JsonUtils.fromJson(responseText, ArticlesTagInfo.class);

                // With no tag, no article request is made and the handler is told of the failure;
                // parse errors the same way.
                if (tagInfo.getData().getTag() != null) {
                    tag = tagInfo.getData().getTag();

                    // Always page 1 and relate_page 1, whatever the fields hold, so a tag retried
                    // from loadList restarts the list.
                    fetchArticles(1, tagInfo.getData().getTag(), 1);
                } else {
                    uiHandler.sendEmptyMessage(2);
                }
            } catch (Exception e) {
                uiHandler.sendEmptyMessage(2);
            }


        }
    };


    private okhttp3.Callback articlesCallback = new AuthCallback() {
        @Override
        public void handleResponse(String responseText, String url) {
            try {
                ArticlesInfo info = JsonUtils.fromJson(responseText, ArticlesInfo.class);

                // Parsed here, applied to the list in uiHandler (arg1 the page answered).
                Message message = new Message();
                // A null article list is reported as 2, so uiHandler shows a failure instead of
                // appending.
                message.what = info.getData().getData() != null ? 1 : 2;
                message.obj = info;
                // The page is read back from the request URL so that stale answers can be told
                // apart: a URL containing page=2 gives arg1 2, which uiHandler drops if a refresh
                // has since reset page to 1. A URL without page makes parseInt throw, which ends
                // as message 2.
                message.arg1 = Integer.parseInt(HttpUrl.parse(url).queryParameter("page"));
                uiHandler.sendMessage(message);

            } catch (Exception e) {


                uiHandler.sendEmptyMessage(2);
            }


        }

        @Override
        public void handleFailure(IOException e, Call call) {
            uiHandler.sendEmptyMessage(2);
        }
    };

    /**
     * The page parameter shadows the field; callers pass either the field or 1.
     */
    public void fetchArticles(int page, String tag, int couponPage) {
        try {
            // Only the tag is URL-encoded; cat and q are sent empty, and relate_page carries
            // couponPage.
            String url = "https://apiv2.shop.example/articles?tag=" + URLEncoder.encode(tag, "UTF-8") + "&page=" + page + "&sort=newcommodity&cat=&q=" + "&relate_page=" + couponPage;

            JinbiApi.getRequest(url, articlesCallback);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    private ImageView searchButton;
    /**
     * True while the top button may be shown next; see specialList's onScrolled.
     */
    private Boolean topButtonShown = true;
    private int couponPage = 1;
    private Boolean canLoadMore=true;



    private void loadList(boolean refresh){

        isRefresh = refresh;

        if (refresh) {
            page = 1;
            hasMore = 1;
            loadMode = 2;

            // During a swipe refresh the spinner is already visible, so the dialog is not shown on
            // top of it.
            if (!pullRefresh.isRefreshing()) {
                loadingDialog.show();
            }
        }

        // No tag yet (its request failed): it is asked for again, and its answer loads page 1.
        if (tag == null) {
            // Returning here skips fetchArticles; the page 1 request is made from tagCallback once
            // the tag arrives.
            loadTagInfo(specialId);
            return;
        }
        // For a load-more, page or couponPage has already been moved by the scroll listener.
        fetchArticles(page,tag, couponPage);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(BrowseCount browseCount) {
        // Only a 200 answer updates the count; the reset check below still runs on the stored
        // count.
        if (browseCount.getCode() == 200) {
            progressHelper.setEarnedCount(browseCount.getTimes());
        }

        // At 100 or more, e.g. times of 100, the progress helper is reset.
        if (progressHelper.getEarnedCount() >= 100) {
            progressHelper.reset();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResponseMsg(CommitGoldResult result) {
        // Only browse results addressed to this class by TAG are handled; the timer restarts
        // whether or not the gold was granted.
        if (result.getDes().equals("browse")&&result.getTag().equals(TAG)) {
            progressHelper.setRunning(true);
            if (result.getCode() == 200) {
                DialogUtils.showGetGoldDialog(this, result.getGold(), AppPrefs.getIncomeTypeName(1));
                // Reloads the count, which comes back through onReceiveMsg.
                DataLoader.loadBrowseCount();
            } else {
                Toast.makeText(this, "金币领取失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMessage(int goodsId){


    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onExceptionMsg(Exception ex){}

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTagMessage(String tag){}

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the timer while the activity is hidden; onResume does not restart it, but a drag
        // of either list or a browse gold result does.
        progressHelper.setRunning(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
