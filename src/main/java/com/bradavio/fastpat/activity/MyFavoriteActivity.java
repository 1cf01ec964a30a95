/*
 * Lists the user's favorite goods page by page and opens CommodityDetailsActivity for a tapped
 * item. Loading starts in onResume rather than onCreate, so the first display and every return to
 * the screen reload from page 1. loadData calls JinbiApi.getCollectList and posts the parsed
 * MyFavoriteInfo on the default EventBus. onReceiveMsg merges that result on the main thread, and
 * the loading flag stops overlapping requests triggered by scrolling.
 */
package com.bradavio.fastpat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradavio.fastpat.R;
import com.bradavio.fastpat.adapter.FavoriteAdapter;
import com.bradavio.fastpat.api.JinbiApi;
import com.bradavio.fastpat.http.MainThreadCallback;
import com.bradavio.fastpat.model.MyFavoriteInfo;
import com.bradavio.fastpat.utils.JsonUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的收藏：收藏的商品，分页加载，点击打开商品详情；回到本页时重新加载，取消的收藏随即消失
 */
public class MyFavoriteActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView recyclerView;
    private FavoriteAdapter adapter;
    /**
     * Shared by reference with FavoriteAdapter; it is cleared and refilled in place, never
     * replaced.
     */
    private ArrayList<MyFavoriteInfo.DataBean> items = new ArrayList<>();
    private LinearLayout emptyView;
    /**
     * Next page to request; onResume sets it to 1, so the following response replaces the list
     * instead of appending.
     */
    private int page = 1;
    private boolean loading;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be registered before the first onResume, which immediately calls loadData.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_my_favorite);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Because this runs on every resume, a favorite removed on the detail page is gone from
        // the list after returning here.
        page = 1;
        loadData();
    }

    private void initViews() {
        RelativeLayout titleBar = (RelativeLayout) findViewById(R.id.my_favorite_title_bar);
        TextView titleText = (TextView) titleBar.findViewById(R.id.title_bar_name);
        titleText.setText(getIntent().getStringExtra("title"));
        ImageView backBtn = (ImageView) titleBar.findViewById(R.id.title_bar_back_image);
        backBtn.setOnClickListener(this);
        emptyView = (LinearLayout) findViewById(R.id.my_favorite_empty_view);
        ((ImageView) emptyView.findViewById(R.id.empty_view_icon)).setImageResource(R.mipmap.order_null);
        ((TextView) emptyView.findViewById(R.id.empty_view_txt)).setText("您还没有收藏商品");

        recyclerView = (RecyclerView) findViewById(R.id.my_favorite_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new FavoriteAdapter(this, items);
        adapter.setOnFavoriteClickListener(new FavoriteAdapter.OnFavoriteClickListener() {
            @Override
            public void onFavoriteClick(MyFavoriteInfo.DataBean item) {
                Intent intent = new Intent(MyFavoriteActivity.this, CommodityDetailsActivity.class);
                // The item id is sent as a string, built by concatenating it with an empty string.
                intent.putExtra("item_id", item.getItem_id() + "");
                startActivity(intent);
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // 滑到底部加载下一页
                if (recyclerView.getChildCount() > 0 && !recyclerView.canScrollVertically(1)
                        && !adapter.isNoMoreData() && !loading) {
                    // Scrolling to the bottom requests the next page only while no request is
                    // pending and the adapter has not been told there is no more data.
                    loadData();
                }
            }
        });
    }

    /**
     * 加载第 page 页收藏
     */
    private void loadData() {
        loading = true;
        JinbiApi.getCollectList(page, new MainThreadCallback() {
            @Override
            public void handleResponse(String result, String url) {
                MyFavoriteInfo info = JsonUtils.fromJson(result, MyFavoriteInfo.class);
                if (info != null) {
                    EventBus.getDefault().post(info);
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(MyFavoriteInfo info) {
        loading = false;
        // On a failed response only loading is cleared; page stays the same and no message is
        // shown.
        if (info.getCode() == 200 && info.getData() != null) {
            if (page == 1) {
                items.clear();
            }
            page++;
            items.addAll(info.getData());
            // 空页表示没有更多
            adapter.setNoMoreData(info.getData().isEmpty());
            adapter.notifyDataSetChanged();
            // Shown only when the merged list is empty, as after a page-1 response with no items.
            emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_back_image:
                finish();
                break;
        }
    }
}
