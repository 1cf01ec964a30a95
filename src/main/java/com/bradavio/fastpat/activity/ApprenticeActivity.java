/*
 * Shows one of two paged apprentice lists in a pull-to-refresh RecyclerView, picked by the "type"
 * intent extra: "gold" lists income earned through apprentices and "count" lists the apprentices
 * themselves. loadData sends the current page number. Gold answers come back through a JinbiApi
 * callback that re-posts them on the EventBus, while count pages are requested through DataLoader
 * and reach this screen only through the ApprenticeCount subscriber. Each answer clears the
 * loading flag, stops the spinner, advances the page, stores the adapter's end flag and appends
 * rows through addItems. Reaching the bottom asks for the next page, and a pull refresh empties
 * the list and starts again at page 1.
 */
package com.bradavio.fastpat.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradavio.fastpat.R;
import com.bradavio.fastpat.adapter.ApprenticeAdapter;
import com.bradavio.fastpat.adapter.ApprenticeAdapter2;
import com.bradavio.fastpat.api.DataLoader;
import com.bradavio.fastpat.api.JinbiApi;
import com.bradavio.fastpat.http.MainThreadCallback;
import com.bradavio.fastpat.model.ApprenticeCount;
import com.bradavio.fastpat.model.ApprenticeGold;
import com.bradavio.fastpat.utils.JsonUtils;
import com.bradavio.fastpat.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 *  Function:收取徒弟
 */
public class ApprenticeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Either "gold", "count" or, when the extra is missing, "", in which case no list or adapter
     * is built and loadData sends nothing.
     */
    private String type;
    private static final String TAG = TakeApprenticeActivity.class.getSimpleName();
    private RelativeLayout titleBar;
    private SwipeRefreshLayout swipeRefresh;
    private ApprenticeAdapter countAdapter;
    private ApprenticeAdapter2 goldAdapter;
    private RecyclerView recyclerView;

    private ArrayList<ApprenticeGold.Apprentice> goldList;
    private ArrayList<ApprenticeCount.Apprentice> countList;

    private LinearLayout emptyView;
    private TextView emptyText;
    private ImageView emptyIcon;

    /**
     * Next page to ask for; it starts at 1, rises only when an answer carries data and goes back
     * to 1 on a pull refresh.
     */
    private int page = 1;
    /**
     * True while a request is out; the result subscribers and onExceptionMsg clear it, and the
     * scroll listener checks it so the same page is not asked for twice.
     */
    private boolean loading = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before initViews calls loadData, so an answer posted on the bus already has a
        // subscriber.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_apprentice);
        initViews();
    }

    private void initViews() {
        String title = getIntent().getStringExtra("title");
        type = getIntent().getStringExtra("type");
        titleBar = (RelativeLayout) findViewById(R.id.apprentice_title_bar);
        TextView titleText = (TextView) titleBar.findViewById(R.id.title_bar_name);
        titleText.setText(title);
        ImageView backBtn = (ImageView) titleBar.findViewById(R.id.title_bar_back_image);
        backBtn.setOnClickListener(this);
        emptyView = (LinearLayout) findViewById(R.id.apprentice_empty_view);
        emptyText = (TextView) emptyView.findViewById(R.id.empty_view_txt);
        emptyIcon = (ImageView) emptyView.findViewById(R.id.empty_view_icon);
        // A missing extra becomes "" so the equals checks below and in the listeners never run on
        // null.
        type = TextUtils.isEmpty(type) ? "" : type;
        if (type.equals("count")) {
            emptyIcon.setImageResource(R.mipmap.apprentice_null);
            emptyText.setText("您还没有收徒弟，快去吧！");
        }
        if (type.equals("gold")) {
            emptyIcon.setImageResource(R.mipmap.income_null);
            emptyText.setText("您徒弟暂时还没有任何金币收益噢");
        }


        // 收徒弟
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.apprentice_list);
        recyclerView = (RecyclerView) findViewById(R.id.recycle_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        swipeRefresh.setColorSchemeResources(android.R.color.holo_red_dark, android.R.color.holo_orange_dark, android.R.color.holo_green_dark);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Stops any fling so the list does not keep scrolling while its rows are removed.
                recyclerView.stopScroll();
                if (goldList != null) {
                    goldList.clear();
                }
                if (countList != null) {
                    countList.clear();
                }
                // Notifies at once so the old rows leave the screen before the page-1 answer
                // arrives.
                recyclerView.getAdapter().notifyDataSetChanged();
                // Must come before loadData, which reads page when it builds the request.
                page = 1;
                loadData();
            }
        });
        // 收益
        if(type.equals("gold")) {
            goldList = new ArrayList<>();
            goldAdapter = new ApprenticeAdapter2(this,goldList);
            recyclerView.setAdapter(goldAdapter);
        }
        if(type.equals("count")) {
            countList = new ArrayList<ApprenticeCount.Apprentice>();
            countAdapter = new ApprenticeAdapter(this, countList);
            recyclerView.setAdapter(countAdapter);
        }
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The child count check keeps an empty list from asking for pages;
                // canScrollVertically(1) being false means the last row is on screen.
                if (recyclerView.getChildCount() > 0)
                    if (!recyclerView.canScrollVertically(1)) {
                        LogUtils.debug("harris", "list has ended");
                        // Reads the end flag from whichever adapter matches the type, as set from
                        // the last answer's isEnd.
                        boolean noMore = type.equals("gold") ? goldAdapter.getNoMore() : countAdapter.isNoMore();
                        // No load while a refresh is spinning, while a request is out, or after
                        // the server has marked the end.
                        if (!swipeRefresh.isRefreshing() && !loading && !noMore) {
                            loadData();
                        }
                    }

            }
        });

        loadData();

    }
    // 添加下一页数据
    private void addItems(ArrayList list) {
        recyclerView.stopScroll();
        if (list != null) {
            if (type.equals("gold")) {
                goldList.addAll(list);
            }
            if (type.equals("count")) {
                countList.addAll(list);
            }
        }
        recyclerView.getAdapter().notifyDataSetChanged();
        emptyView.setVisibility((recyclerView.getAdapter().getItemCount() == 0) ? View.VISIBLE : View.GONE);
    }


    /**
     *  Function:加载数据
     */
    private void loadData() {
        // Set before the request goes out so bottom scrolls made in the meantime are ignored.
        loading = true;
        // The request body is the JSON of a single "page" entry holding the number as a string, so
        // page 3 sends "3".
        HashMap map =new HashMap();
        map.put("page",String.valueOf(page));
        if (type.equals("gold")) {
            JinbiApi.getPupilIncomeList(JsonUtils.toJson(map), new MainThreadCallback() {
                @Override
                public void handleResponse(final String response, String url) {
                    LogUtils.debug("harris", "apprentice gold:" + response);
                    ApprenticeGold result = JsonUtils.fromJson(response, ApprenticeGold.class);
                    // When the response can't be parsed, an ApprenticeGold with code 40000 is
                    // posted in its place, so the subscriber still runs and clears the loading
                    // flag and the spinner.
                    if (result == null) {
                        result = new ApprenticeGold();
                        result.setCode(40000);
                    }
                    EventBus.getDefault().post(result);
                }
            });
        }
        if (type.equals("count")) {
            // No callback is given here; this screen only takes in count pages through
            // onReceiveMsg(ApprenticeCount).
            DataLoader.loadApprenticeCount(JsonUtils.toJson(map));
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(ApprenticeCount countInfo) {
        // the bus brings the answers of every open apprentice list: a gold list skips the count ones
        if (countAdapter == null) {
            return;
        }
        loading = false;
        stopRefresh();
        ApprenticeCount.ApprenticeData data = countInfo.getData();
        if (data != null) {
            // The page advances only when data came back, so an answer without data leaves the
            // next scroll asking for the same page again.
            page++;
            countAdapter.setNoMore(data.isEnd());
            addItems(data.getPupil_arr());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onExceptionMsg(Exception e) {
        loading = false;
        stopRefresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(ApprenticeGold result) {
        // and a count list the gold ones
        if (goldAdapter == null) {
            return;
        }
        loading = false;
        stopRefresh();
        ApprenticeGold.ApprenticeData data = result.getData();
        if (data != null) {
            page++;
            goldAdapter.setNoMore(data.isEnd());
            addItems(data.getData());
        }
    }

    /**
     * Touches the spinner only while it is actually showing.
     */
    private void stopRefresh() {
        if (null != swipeRefresh && swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so the bus keeps no reference to this screen once it is gone.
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
