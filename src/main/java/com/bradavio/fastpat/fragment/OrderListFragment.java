/*
 * Shows one paged list of orders: all orders or pending ones, chosen by the int state argument (1
 * or 0). loadOrders sends the current page number to the matching JinbiApi call. The reply is
 * parsed in handleOrderResponse and posted to the list's thread, where onReceiveMessage appends
 * rows, advances the page and sets the adapter's end flag. Pull-to-refresh clears the list and
 * starts again from page 1. Reaching the bottom asks for the next page, with the loading flag
 * blocking repeat requests.
 */
package com.bradavio.fastpat.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bradavio.fastpat.R;
import com.bradavio.fastpat.adapter.OrderListAdapter;
import com.bradavio.fastpat.api.JinbiApi;
import com.bradavio.fastpat.http.MainThreadCallback;
import com.bradavio.fastpat.model.OrderInfo;
import com.bradavio.fastpat.utils.JsonUtils;
import com.bradavio.fastpat.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OrderListFragment extends Fragment {

    private static final String TAG = OrderListFragment.class.getSimpleName();
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private OrderListAdapter adapter;
    private LinearLayout emptyView;
    private ImageView emptyIcon;
    private TextView emptyText;
    private ArrayList<OrderInfo.Order> orderList;
    /**
     * Set from the arguments in onCreate; only 1 and 0 send a request.
     */
    private int orderState = -1;
    /**
     * The next page to ask for. It goes up by one after each answer that carries data, so it is 2
     * once the first page has arrived.
     */
    private int page = 1;
    /**
     * True from a request until its answer or failure, so the bottom asks for a page only once.
     */
    private boolean loading = false;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs an arguments bundle; a missing state key reads as 0, the pending list.
        orderState = getArguments().getInt("state");
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        page = 0;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.order_fragment, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        orderList = new ArrayList<>();
        refreshLayout = view.findViewById(R.id.order_list);
        recyclerView = view.findViewById(R.id.recycle_list);
        refreshLayout.setColorSchemeResources(android.R.color.holo_red_dark, android.R.color.holo_orange_dark, android.R.color.holo_green_dark);
        emptyView = view.findViewById(R.id.order_empty_view);
        emptyText = emptyView.findViewById(R.id.empty_view_txt);
        emptyIcon = emptyView.findViewById(R.id.empty_view_icon);
        emptyIcon.setImageResource(R.mipmap.order_null);
        emptyText.setText("暂无订单");
        adapter = new OrderListAdapter(getActivity(), orderList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        LogUtils.debug("devtag", "type:" + orderState);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (orderList != null) {
                    // Restarts paging and stops any fling before the backing list is cleared. The
                    // adapter is told at once, so the view reads no rows that are gone.
                    page = 1;
                    recyclerView.stopScroll();
                    orderList.clear();
                    adapter.notifyDataSetChanged();
                }
                loadOrders();
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Loads the next page when the list has rows, cannot scroll further down, no pull
                // refresh or other load is running, and the last answer was not the end.
                if (recyclerView.getChildCount() > 0 && !recyclerView.canScrollVertically(1) && !refreshLayout.isRefreshing()
                        && !loading && !adapter.isNoMore()) {
                    loadOrders();
                }
            }
        });
        loadOrders();
    }

    private void loadOrders() {
        loading = true;
        Map<String, String> map = new HashMap<>();
        // The page number goes into the JSON request body as a string.
        map.put("page", String.valueOf(page));
        //全部订单
        if (orderState == 1) {
            JinbiApi.getUserAllBill(JsonUtils.toJson(map), new MainThreadCallback() {
                @Override
                public void handleResponse(String result, String url) {
                    LogUtils.debug("devtag", "all order:" + result);
                    handleOrderResponse(result);
                }
            });
        }
        //待处理订单
        if (orderState == 0) {
            JinbiApi.getUserUntreatedBill(JsonUtils.toJson(map), new MainThreadCallback() {
                @Override
                public void handleResponse(String result, String url) {
                    LogUtils.debug("devtag", "handling order:" + result);
                    handleOrderResponse(result);
                }
            });
        }
    }

    private void handleOrderResponse(String data) {
        OrderInfo info = JsonUtils.fromJson(data, OrderInfo.class);
        if (info == null) {
            info = new OrderInfo();
            // A body that does not parse becomes a failure with code 40000, so onReceiveMessage
            // still shows the failure toast and runs the empty-view check.
            info.setCode(40000);
        }
        // Handed to this fragment alone (the bus would give it to the other tab's list too), on the
        // main thread, where the adapter reads the list.
        final OrderInfo result = info;
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                onReceiveMessage(result);
            }
        });
    }

    private void stopRefreshing() {
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

    }

    //在主线程中显示收到的数据
    public void onReceiveMessage(final OrderInfo info) {
        loading = false;
        if (info.getData() != null) {
            page++;
            // Stops the fling before rows are appended, so the view does not scroll while the list
            // changes.
            recyclerView.stopScroll();
            orderList.addAll(info.getData().getBill());
        }
        stopRefreshing();
        if (info.getCode() != 200) {
            Toast.makeText(getActivity(), R.string.refresh_failed, Toast.LENGTH_SHORT).show();
        }
        // Passes isEnd() straight to setNoMore, or false when there is no data.
        boolean haveNextPage = info.getData() == null ? false : info.getData().isEnd();
        adapter.setNoMore(haveNextPage);
        adapter.notifyDataSetChanged();
        // The empty view shows whenever the adapter reports no items, after a failure as well as
        // after an empty answer.
        emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMessage(final Exception exception) {
        // Any Exception on the bus, whichever request raised it, clears the flag so a later scroll
        // or pull can load again.
        loading = false;
        stopRefreshing();
    }


}
