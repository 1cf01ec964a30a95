/*
 * Shows a two-column grid of coupon commodities fetched page by page, with pull-to-refresh and
 * load-more on reaching the bottom. loadPage sends an HTTP request whose shared callback parses
 * the JSON and posts a message to the handler, which updates the shared list, page counter and
 * adapter on the handler's thread. The loadMode field tells the handler whether to build the
 * adapter and grid (1) or just notify the existing adapter (2). The fragment registers with
 * EventBus in onCreate and unregisters in onDestroy, posting a timer event on every scroll and
 * reacting to gold-commit results.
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
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.JsonSyntaxException;
import com.bradavio.fastpat.R;
import com.bradavio.fastpat.adapter.SpecialAdapter;
import com.bradavio.fastpat.activity.CommodityDetailsActivity;
import com.bradavio.fastpat.activity.CouponSearchActivity;
import com.bradavio.fastpat.activity.ShoppingCartActivity;
import com.bradavio.fastpat.activity.WebActivity;
import com.bradavio.fastpat.activity.myVideoAcyivity;
import com.bradavio.fastpat.api.DataLoader;
import com.bradavio.fastpat.api.JinbiApi;
import com.bradavio.fastpat.http.AuthCallback;
import com.bradavio.fastpat.model.ClassifyInfo;
import com.bradavio.fastpat.model.CommitGoldResult;
import com.bradavio.fastpat.model.CommodityInfo;
import com.bradavio.fastpat.model.GoldTimerEvent;
import com.bradavio.fastpat.utils.AppPrefs;
import com.bradavio.fastpat.utils.DialogUtils;
import com.bradavio.fastpat.utils.JsonUtils;
import com.bradavio.fastpat.view.GridSpacingDecoration;
import com.bradavio.fastpat.view.LoadingDialogHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CouponSearchFragment extends Fragment implements View.OnClickListener {

    private View errorView;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    /**
     * Number of the next page to request; the handler increments it after each successful
     * response, and refreshes reset it to 1.
     */
    private int page = 1;
    private SpecialAdapter adapter;
    /**
     * Backing list shared with the adapter, so appends here plus notifyDataSetChanged are enough
     * for load-more pages.
     */
    private List<CommodityInfo.DataBeanX.DataBean> items = new ArrayList<>();
    /**
     * Gate that stops a second load-more request while one is pending; cleared when a load starts
     * and set again by the handler on success.
     */
    private Boolean canLoadMore = true;
    /**
     * 1 makes the next response build a new adapter and layout manager; 2 makes it notify the
     * current adapter.
     */
    private int loadMode = 1;
    private Boolean refreshing = true;
    private CommodityInfo commodityInfo;
    private View headerView;
    private View loadingView, spareView;
    private Context context;
    private LoadingDialogHelper loadingDialog;
    private ImageView backImage, cartImage, spareImage, searchImage, topButton;
    private LinearLayout guideLayout;
    private TextView titleText;
    private View videoEntry;
    private VideoView spareVideo;
    private RelativeLayout spareLayout;
    /**
     * topButtonShown true means the back-to-top button may still be revealed by scrolling; it is
     * set false once revealed and re-armed when the first row is visible again.
     */
    private Boolean spareFlag = false, topButtonShown = true;
    private GoldTimerEvent goldEvent;


    /**
     * Created without a looper argument, so it runs on the thread that constructs the fragment;
     * all view and list changes from network results happen here.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message message) {
            super.handleMessage(message);
            // Runs for both success and failure messages, so the dialog and the pull spinner
            // always stop once a response or error arrives.
            hideLoading();
            if (message.what == 1) {
                // The answer this message brings; a later answer may have replaced the field by now.
                commodityInfo = (CommodityInfo) message.obj;
                // The first page replaces the list: it is cleared and an empty bean is placed at
                // index 0 ahead of the fetched items, so fetched items start at index 1.
                if (page == 1) {
                    items.clear();
                    CommodityInfo.DataBeanX.DataBean bean = new CommodityInfo.DataBeanX.DataBean();
                    items.add(0, bean);
                }
                items.addAll(commodityInfo.getData().getData());
                // After a successful page 1 the field becomes 2, so the next load-more request
                // asks for page 2.
                page++;
                errorView.setVisibility(View.GONE);

                // The layout manager is set twice; the grid one set just below is the one that
                // stays.
                if (loadMode == 1) {
                    adapter = new SpecialAdapter(context, items);
                    adapter.setHeaderView(headerView);
                    recyclerView.setLayoutManager(new LinearLayoutManager(context));
                    GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
                    // Every position spans one of the two columns.
                    layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            return 1;
                        }
                    });
                    layoutManager.setOrientation(GridLayoutManager.VERTICAL);
                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.addItemDecoration(new GridSpacingDecoration(2, 10, false, 1));
                    recyclerView.setAdapter(adapter);
                    loadingView.setVisibility(View.GONE);
                    canLoadMore = true;
                } else if (loadMode == 2 && adapter != null) {
                    adapter.notifyDataSetChanged();
                    canLoadMore = true;
                }
                // When the server marks the data as ended, the adapter is told there is nothing
                // more, and the scroll listener also stops requesting pages.
                if (commodityInfo != null && commodityInfo.getData().isToEnd() && adapter != null) {
                    adapter.setNoMore(true);
                }
                if (adapter != null) {
                    adapter.setOnItemClickListener(new SpecialAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(RecyclerView.ViewHolder holder, int position) {
                            Intent it = new Intent(context, CommodityDetailsActivity.class);
                            // Looks up the clicked row directly in items, so the click position
                            // and the list index must match.
                            it.putExtra("item_id", "" + items.get(position).getItem_id());
                            startActivity(it);

                        }
                    });
                }
            } else if (message.what == 2) {
                errorView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                // Tapping the error view retries from page 1 with whatever loadMode is current.
                errorView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        page = 1;
                        loadPage(1, "fav_tj");
                    }
                });
            }
        }
    };


    private Callback callback = new AuthCallback() {
        @Override
        public void handleFailure(IOException e, Call call) {
            // Network failures are reported as message 2, which shows the error view on the
            // handler's thread.
            Message message = new Message();
            message.what = 2;
            handler.sendMessage(message);
        }

        @Override
        public void handleResponse(String data, String msg) {
            // Parsing happens on the callback's thread; only the parsed object is handed to the
            // handler as message 1.
            try {
                commodityInfo = JsonUtils.fromJson(data, CommodityInfo.class);
                Message message = new Message();
                message.what = 1;
                message.obj = commodityInfo;
                handler.sendMessage(message);
            } catch (JsonSyntaxException e) {
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EventBus.getDefault().register(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for building intents, the adapter and the loading dialog.
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initViews runs here and starts the first request, so views and the dialog exist before
        // any response reaches the handler.
        View view = inflater.inflate(R.layout.seeklayout, container, false);
        initViews(view);

        return view;
    }

    private void initViews(View view) {

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.commodity_pull);
        recyclerView = (RecyclerView) view.findViewById(R.id.seekcommodity_list);
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.seekheardlayout, null);
        loadingView = view.findViewById(R.id.layout_loading);
        backImage = (ImageView) view.findViewById(R.id.title_bar_back_image);
        titleText = (TextView) view.findViewById(R.id.title_bar_name);
        cartImage = (ImageView) headerView.findViewById(R.id.seek_car);
        guideLayout = (LinearLayout) headerView.findViewById(R.id.seek_zl);
        videoEntry = headerView.findViewById(R.id.seekimg);
        errorView = view.findViewById(R.id.layout_error);
        searchImage = (ImageView) headerView.findViewById(R.id.seekseach_img);
        topButton = (ImageView) view.findViewById(R.id.home_top);


        titleText.setText("找券");
        backImage.setVisibility(View.GONE);

        loadMode = 1;
        refreshLayout.setColorSchemeResources(android.R.color.holo_red_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_green_dark);
        // Must be created before loadPage below, since every handler message dismisses it.
        loadingDialog = new LoadingDialogHelper(context, "正在加载...", true);
        loadPage(1, "fav_tj");

        // A pull refresh restarts from page 1 but keeps loadMode 2, so the existing adapter is
        // notified after the list is cleared.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                loadMode = 2;
                refresh(true);
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(final RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Posted on every scroll callback, tagged with the hosting activity's class name.
                goldEvent = new GoldTimerEvent("OtherCommodity", true
                        , getActivity().getClass().getSimpleName());
                EventBus.getDefault().post(goldEvent);
                // The cast holds because the grid layout manager extends LinearLayoutManager.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

                // Reveals the button once the last visible position reaches 10 and registers its
                // click listener, which jumps then smooth-scrolls to the top.
                if (lastVisibleItem >= 10 && topButtonShown) {
                    topButton.setVisibility(View.VISIBLE);
                    topButtonShown = false;
                    topButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CouponSearchFragment.this.recyclerView.scrollToPosition(0);
                            CouponSearchFragment.this.recyclerView.smoothScrollToPosition(0);
                            topButton.setVisibility(View.GONE);
                        }
                    });
                }

                if (firstVisibleItemPosition == 0) {
                    topButton.setVisibility(View.GONE);
                    topButtonShown = true;
                }


            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Load-more fires only when scrolling stops, the list cannot scroll further down,
                // no pull refresh is running, no request is pending, a response has arrived and
                // its data is not at the end.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && recyclerView.getChildCount() > 0) {
                    if (!recyclerView.canScrollVertically(1)
                            && !refreshLayout.isRefreshing() && canLoadMore == true && commodityInfo != null
                            && !commodityInfo.getData().isToEnd()) {
                        loadMode = 2;
                        refresh(false);
                        // Set after the request is started; the handler, running on the same
                        // thread, sets it back to true only when a success message is handled.
                        canLoadMore = false;
                    }
                }
            }
        });


        cartImage.setOnClickListener(this);
        guideLayout.setOnClickListener(this);
        videoEntry.setOnClickListener(this);
        searchImage.setOnClickListener(this);
    }


    /**
     * pull true resets to page 1 and shows the dialog unless the swipe spinner is already visible;
     * pull false requests the current page for load-more.
     */
    private void refresh(boolean pull) {
        refreshing = pull;
        if (refreshing) {
            page = 1;
            loadMode = 2;
            if (!refreshLayout.isRefreshing())
                loadingDialog.show();
        }
        loadPage(page, "fav_tj");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.seekimg:
                startActivity(new Intent(context, myVideoAcyivity.class));
                break;
            case R.id.seekseach_img:
                startActivity(new Intent(context, CouponSearchActivity.class));
                break;
            case R.id.seek_car:
                startActivity(new Intent(getActivity(), ShoppingCartActivity.class));
                break;
            case R.id.seek_zl:
                Intent intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("title", "淘宝查券指南");
                intent.putExtra("url", "http://api.shop.example/h5/guide/index.html");
                startActivity(intent);
                break;
        }
    }


    /**
     * Uses the page argument, not the field; the response always goes through the shared callback
     * and handler, which read the page field to decide whether to clear the list.
     */
    public void loadPage(int page, String tag) {

        // The sex preference from AppPrefs is appended as a query parameter on every request.
        JinbiApi.getRequest("https://api.shop.example/articles?tag=" + tag + "&page=" + page
                + "&sort=newcommodity&cat=&q=&sex=" + AppPrefs.getSex(), callback);

    }


    private void hideLoading() {
        loadingDialog.dismiss();
        if (refreshLayout != null && refreshLayout.isRefreshing())
            refreshLayout.setRefreshing(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg(ClassifyInfo classifyInfo) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResponseMsg(CommitGoldResult result) {
        // Reacts only to results with code 200 and the description native2, then shows the gold
        // dialog with the stored coin count, parsed with Integer.valueOf.
        if (result.getCode() == 200 && result.getDes().equals("native2")) {
            DialogUtils.showGetGoldDialog(getActivity(), Integer.valueOf(AppPrefs.getCoin()), AppPrefs.getIncomeTypeName(2));
            DataLoader.loadBrowseCount();// 重新获取浏览次数
        }
    }
}
