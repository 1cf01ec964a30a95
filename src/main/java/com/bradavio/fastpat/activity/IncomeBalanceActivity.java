/*
 * Shows the user's coin income as a paged list. The first page loads on creation and again on
 * pull-to-refresh, and the next page loads when the list is scrolled to its bottom. loadData sends
 * the page number and the is_today flag to JinbiApi.getIncomeList and posts the parsed IncomeInfo
 * on the default EventBus. onReceiveMsg then receives it on the main thread, merges the rows and
 * advances page. The loading flag is set by loadData and cleared by either subscriber, so scroll
 * events cannot start a second request while one is pending.
 */
package com.bradavio.fastpat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bradavio.fastpat.R;
import com.bradavio.fastpat.adapter.IncomeAdapter;
import com.bradavio.fastpat.api.JinbiApi;
import com.bradavio.fastpat.http.MainThreadCallback;
import com.bradavio.fastpat.model.IncomeInfo;
import com.bradavio.fastpat.utils.AppPrefs;
import com.bradavio.fastpat.utils.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 收益明细：金币流水，分页加载，下拉刷新；extra "is_today" 为 "1" 时只列今日的收益，"0" 列全部。
 * 点一条浏览收益打开浏览收益页（BrowseIncomeActivity）
 */
public class IncomeBalanceActivity extends BaseActivity implements View.OnClickListener {
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private IncomeAdapter adapter;
    /**
     * Shared by reference with IncomeAdapter, so it is only changed in place with clear and
     * addAll; a new list assigned here would not reach the adapter.
     */
    private ArrayList<IncomeInfo.Income> incomes = new ArrayList<>();
    private LinearLayout emptyView;
    /**
     * Raw "is_today" extra, sent to the server unchanged and compared with "1" only to pick the
     * empty-view text; it stays null if the extra is absent.
     */
    private String isToday;
    /**
     * Next page to request, starting at 1; it advances only after a successful response, so once
     * pages 1 and 2 have loaded it holds 3.
     */
    private int page = 1;
    private boolean loading;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before initViews, because initViews already calls loadData and its result
        // comes back as an event.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_income_balance);
        initViews();
    }

    private void initViews() {
        isToday = getIntent().getStringExtra("is_today");
        RelativeLayout titleBar = (RelativeLayout) findViewById(R.id.income_balance_title_bar);
        TextView titleText = (TextView) titleBar.findViewById(R.id.title_bar_name);
        titleText.setText(getIntent().getStringExtra("title"));
        ImageView backBtn = (ImageView) titleBar.findViewById(R.id.title_bar_back_image);
        backBtn.setOnClickListener(this);
        emptyView = (LinearLayout) findViewById(R.id.income_balance_empty_view);
        ((ImageView) emptyView.findViewById(R.id.empty_view_icon)).setImageResource(R.mipmap.income_null);
        ((TextView) emptyView.findViewById(R.id.empty_view_txt)).setText("1".equals(isToday) ? "今日还没有收益噢" : "暂无收益");

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.income_balance_refresh);
        refreshLayout.setColorSchemeResources(android.R.color.holo_red_dark, android.R.color.holo_orange_dark, android.R.color.holo_green_dark);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With page back at 1, the next successful response clears the list before adding
                // rows, so a refresh replaces the content instead of appending to it.
                page = 1;
                loadData();
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.income_balance_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new IncomeAdapter(this, incomes);
        adapter.setOnIncomeClickListener(new IncomeAdapter.OnIncomeClickListener() {
            @Override
            public void onIncomeClick(IncomeInfo.Income income) {
                // Only category 1 rows open the browse-income page, and they pass the category on
                // as the string "type"; taps on any other category do nothing.
                if (income.getCat_id() == 1) {
                    Intent intent = new Intent(IncomeBalanceActivity.this, BrowseIncomeActivity.class);
                    intent.putExtra("title", AppPrefs.getIncomeTypeName(1));
                    intent.putExtra("type", String.valueOf(income.getCat_id()));
                    startActivity(intent);
                }
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // 滑到底部加载下一页
                if (recyclerView.getChildCount() > 0 && !recyclerView.canScrollVertically(1)
                        && !adapter.getNoMore() && !loading) {
                    // onScrolled fires many times while the list sits at the bottom; the loading
                    // and noMore checks keep this to one request per page and stop it after the
                    // last page, and the child-count check skips an empty list.
                    loadData();
                }
            }
        });
        loadData();
    }

    /**
     * 加载第 page 页收益
     */
    private void loadData() {
        loading = true;
        Map<String, String> map = new HashMap<>();
        map.put("page", String.valueOf(page));
        map.put("is_today", isToday);
        JinbiApi.getIncomeList(JsonUtils.toJson(map), new MainThreadCallback() {
            @Override
            public void handleResponse(String result, String url) {
                IncomeInfo info = JsonUtils.fromJson(result, IncomeInfo.class);
                if (info != null) {
                    // Posting to the default bus moves handling to onReceiveMsg on the main
                    // thread; any other registered IncomeInfo subscriber receives it as well.
                    EventBus.getDefault().post(info);
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(IncomeInfo info) {
        loading = false;
        refreshLayout.setRefreshing(false);
        // On a code other than 200 or missing data, page is left unchanged, so the next scroll or
        // pull asks for the same page again.
        if (info.getCode() == 200 && info.getData() != null) {
            if (page == 1) {
                incomes.clear();
            }
            page++;
            incomes.addAll(info.getData().getData());
            // The server's isEnd flag is stored in the adapter, and the scroll listener reads it
            // back through getNoMore.
            adapter.setNoMore(info.getData().isEnd());
            adapter.notifyDataSetChanged();
            // Checked after merging, so the empty view appears only when there are no rows at all,
            // for example when page 1 returns zero items.
            emptyView.setVisibility(incomes.isEmpty() ? View.VISIBLE : View.GONE);
        } else {
            Toast.makeText(this, R.string.refresh_failed, Toast.LENGTH_SHORT).show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onExceptionMsg(Exception exception) {
        loading = false;
        refreshLayout.setRefreshing(false);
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
