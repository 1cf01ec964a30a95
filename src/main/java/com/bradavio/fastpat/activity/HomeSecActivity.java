/*
 * Lists the commodities of one second-level category under a first-level one, with the sibling
 * second-level categories in a grid above for switching. The sibling list and the commodity pages
 * are fetched by two callbacks. Each callback stores its result in a field and signals handler,
 * which updates the views on the main thread: what 1 for a page, 2 for the category grid and 3 for
 * a failure. page and canLoadMore coordinate paging: refresh sets page to 1, and the handler
 * clears items only when that first page arrives, then advances page. Scrolling to the end,
 * pulling, tapping a category and tapping the error view all go through loadPage.
 */
package com.bradavio.fastpat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonSyntaxException;
import com.bradavio.fastpat.R;
import com.bradavio.fastpat.adapter.SecTagsGridAdapter;
import com.bradavio.fastpat.adapter.SpecialAdapter3;
import com.bradavio.fastpat.api.JinbiApi;
import com.bradavio.fastpat.http.AuthCallback;
import com.bradavio.fastpat.model.CommodityInfo;
import com.bradavio.fastpat.model.IndexMovingSecInfo;
import com.bradavio.fastpat.utils.AppPrefs;
import com.bradavio.fastpat.utils.JsonUtils;
import com.bradavio.fastpat.view.GridSpacingDecoration;
import com.bradavio.fastpat.view.LoadingDialogHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 二级分类商品页：extra "tag" 为一级分类名，"sec_tag" 为二级分类名；
 * 顶部是该一级分类的全部二级分类（点击切换），下面是该二级分类的商品，下拉刷新、上滑加载更多
 */
public class HomeSecActivity extends BaseActivity {

    private String tag;                                  //一级分类
    private String secTag;                               //二级分类
    private TextView titleView;
    private GridView secTagsGrid;
    /**
     * Set by secTagsCallback to the entry whose name equals tag. It is read by the grid adapter
     * and by grid clicks.
     */
    private IndexMovingSecInfo.DataBean secTags;         //当前一级分类及其二级分类
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private View loadingLayout, emptyLayout, errorLayout;
    private LoadingDialogHelper loadingDialog;
    private SpecialAdapter3 adapter;
    private List<CommodityInfo.DataBeanX.DataBean> items = new ArrayList<>();
    private CommodityInfo commodityInfo;
    private int page = 1;                                //下一次请求的页码
    /**
     * Set to false when scrolling triggers a load and back to true on every answer, success or
     * failure. This keeps to one scroll-driven request at a time.
     */
    private Boolean canLoadMore = true;

    /**
     * Created with the activity on the main thread, so its messages are handled there. It reads
     * commodityInfo and secTags written by the callbacks.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                //商品
                loadingDialog.dismiss();
                refreshLayout.setRefreshing(false);
                // Old rows stay visible during a refresh and are replaced only when page 1
                // arrives.
                if (page == 1) {
                    items.clear();
                }
                items.addAll(commodityInfo.getData().getData());
                // After this, page names the next page that loadPage will request.
                page++;
                adapter.setNoMore(commodityInfo.getData().isToEnd());
                adapter.notifyDataSetChanged();
                canLoadMore = true;
                loadingLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(items.size() == 0 ? View.VISIBLE : View.GONE);
            } else if (msg.what == 2) {
                //二级分类
                secTagsGrid.setAdapter(new SecTagsGridAdapter(HomeSecActivity.this, secTags));
            } else if (msg.what == 3) {
                //网络异常，点击重试
                loadingDialog.dismiss();
                refreshLayout.setRefreshing(false);
                canLoadMore = true;
                // With rows already listed, a failure only stops the spinners, and the list stays
                // in place.
                if (items.size() == 0) {
                    loadingLayout.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_sec);
        tag = getIntent().getStringExtra("tag");
        secTag = getIntent().getStringExtra("sec_tag");
        initViews();
    }

    private void initViews() {
        View titleBar = findViewById(R.id.home_sec_title_bar);
        titleView = (TextView) titleBar.findViewById(R.id.title_bar_name);
        titleView.setText(secTag);
        titleBar.findViewById(R.id.title_bar_back_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        secTagsGrid = (GridView) findViewById(R.id.home_sec_grid);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.home_sec_pull);
        recyclerView = (RecyclerView) findViewById(R.id.home_sec_list);
        loadingLayout = findViewById(R.id.layout_loading);
        emptyLayout = findViewById(R.id.layout_empty);
        errorLayout = findViewById(R.id.layout_error);
        refreshLayout.setColorSchemeResources(android.R.color.holo_red_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_green_dark);
        loadingDialog = new LoadingDialogHelper(this, "正在加载...", true);

        // Built once with items, so the handler only needs to refill items and notify.
        adapter = new SpecialAdapter3(this, items);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.addItemDecoration(new GridSpacingDecoration(2, 10, false));
        recyclerView.setAdapter(adapter);
        adapter.setListener(new SpecialAdapter3.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, int position) {
                if (items.get(position).getIs_album() == 1) {
                    Intent intent = new Intent(HomeSecActivity.this, SpecialActivity.class);
                    intent.putExtra("special_id", items.get(position).getId());
                    intent.putExtra("special_name", items.get(position).getTitle());
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(HomeSecActivity.this, CommodityDetailsActivity.class);
                    intent.putExtra("item_id", "" + items.get(position).getItem_id());
                    // Only detail pages receive the first-level category. Album entries receive
                    // their title instead.
                    intent.putExtra("tag", tag);
                    startActivity(intent);
                }
            }
        });

        secTagsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //切换二级分类
                secTag = secTags.getSec_tags().get(position).getCat2();
                titleView.setText(secTag);
                // The title and secTag change at once. The list keeps its old rows until page 1 of
                // the new category arrives.
                refresh();
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                //滑到底部且还有下一页：加载更多
                if (newState == RecyclerView.SCROLL_STATE_IDLE && recyclerView.getChildCount() > 0
                        && !recyclerView.canScrollVertically(1) && !refreshLayout.isRefreshing()
                        && canLoadMore && !adapter.getNoMore()) {
                    canLoadMore = false;
                    loadPage();
                }
            }
        });

        errorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
                loadPage();
            }
        });

        // Runs once. A failure leaves the grid empty with no retry.
        JinbiApi.getRequest("https://api.shop.example/indexMovingSimple?sex=" + AppPrefs.getSex(), secTagsCallback);
        loadPage();
    }

    private void refresh() {
        // Only page is reset here. items is cleared by the handler when the answer arrives.
        page = 1;
        if (!refreshLayout.isRefreshing()) {
            loadingDialog.show();
        }
        loadPage();
    }

    private void loadPage() {
        // tag, secTag and the stored sex value go into the query as given.
        JinbiApi.getRequest("https://api.example/articles?tag=" + tag + "&page=" + page
                + "&sort=newcommodity&cat=&q=&sec_tag=" + secTag + "&sex=" + AppPrefs.getSex(), articlesCallback);
    }

    private okhttp3.Callback articlesCallback = new AuthCallback() {
        @Override
        public void handleFailure(IOException e, Call call) {
            handler.sendEmptyMessage(3);
        }

        @Override
        public void handleResponse(String result, String url) {
            try {
                CommodityInfo info = JsonUtils.fromJson(result, CommodityInfo.class);
                if (info.getCode() == 200) {
                    // The field is written before the message is sent, and the handler reads it
                    // when it handles what 1.
                    commodityInfo = info;
                    handler.sendEmptyMessage(1);
                } else {
                    handler.sendEmptyMessage(3);
                }
            } catch (JsonSyntaxException e) {
                handler.sendEmptyMessage(3);
            }
        }
    };

    private okhttp3.Callback secTagsCallback = new AuthCallback() {
        @Override
        public void handleFailure(IOException e, Call call) {
        }

        @Override
        public void handleResponse(String result, String url) {
            try {
                IndexMovingSecInfo info = JsonUtils.fromJson(result, IndexMovingSecInfo.class);
                if (info.getCode() == 200) {
                    for (IndexMovingSecInfo.DataBean cat : info.getData()) {
                        // Every matching entry sends what 2. The handler builds the grid from
                        // whatever secTags holds when it runs.
                        if (cat.getName().equals(tag)) {
                            secTags = cat;
                            handler.sendEmptyMessage(2);
                        }
                    }
                }
            } catch (JsonSyntaxException e) {
            }
        }
    };
}
