/*
 * Shows a paged two-column grid of items for the category passed to newInstance, with
 * pull-to-refresh, loading more at the end of the list, and a back-to-top button. Every request
 * goes through JinbiApi.getRequest with the shared dataCallback, which forwards the parsed page or
 * a failure to handler as a Message. The handler owns the list state: it clears items on page 1,
 * appends each page, advances pageNumber, and builds or notifies the adapter. pageNumber, loadMode
 * and canLoadMore are shared by the scroll listener, refresh and the handler, and canLoadMore
 * blocks a second load-more until the handler has answered.
 */
package com.bradavio.fastpat.fragment;

import android.app.Activity;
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonSyntaxException;
import com.bradavio.fastpat.R;
import com.bradavio.fastpat.activity.CommodityDetailsActivity;
import com.bradavio.fastpat.activity.SpecialActivity;
import com.bradavio.fastpat.adapter.SpecialAdapter3;
import com.bradavio.fastpat.api.DataLoader;
import com.bradavio.fastpat.api.JinbiApi;
import com.bradavio.fastpat.http.AuthCallback;
import com.bradavio.fastpat.model.ArticlesTagInfo;
import com.bradavio.fastpat.model.CommodityInfo;
import com.bradavio.fastpat.model.GoldTimerEvent;
import com.bradavio.fastpat.utils.JsonUtils;
import com.bradavio.fastpat.utils.LogUtils;
import com.bradavio.fastpat.view.GridSpacingDecoration;
import com.bradavio.fastpat.view.LoadingDialogHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SpecialFragment extends Fragment {
    private Context context;
    private Activity activity;
    public static String ARG_KEY = "func_fragment";
    private String category = "";

    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private TextView brandText;
    private ImageView backButton;

    private List<CommodityInfo.DataBeanX.DataBean> items = new ArrayList<>();
    private GoldTimerEvent timerEvent;
    private View loadingView;
    private View emptyView;
    private ImageView topButton;
    private ImageView searchButton;
    private ArticlesTagInfo tagInfo;
    private int pageOffset = 0;

    private SpecialAdapter3 adapter;
    // 1：首次加载，2：下拉刷新，3：加载更多
    private int loadMode = 1;
    private LoadingDialogHelper loadingDialog;

    /**
     * Next page to request: reset to 1 by a pull and advanced only by the handler after a
     * successful page, so a failed page is requested again.
     */
    private int pageNumber = 1;
    private CommodityInfo commodityInfo;
    private boolean canLoad = true;
    private Boolean refreshing = true;
    private RelativeLayout relativeLayout;

    private View rootView;

    private int offset = 0;
    private int lastVisiblePos, itemCount, visibleCount, firstVisiblePos;
    private Boolean showTop = true;
    /**
     * Cleared when a load-more starts and set again by the handler when the answer arrives,
     * success or failure.
     */
    private Boolean canLoadMore = true;

    private static final String TAG = SpecialFragment.class.getSimpleName();

    /**
     * The category goes into the arguments bundle, which the framework restores when it re-creates
     * the fragment; initViews reads it back under ARG_KEY.
     */
    public static SpecialFragment newInstance(String category) {
        SpecialFragment fragment = new SpecialFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_KEY, category);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Keeps the host Activity, used for the adapter and for the class name in the timer event.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept and handed back when the view is recreated, so initViews and
        // the first request run once per instance and the list keeps its rows.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.activity_special, container, false);
            initViews(rootView);
        }
        return rootView;
    }


    private void initViews(View view) {
        // Requires arguments from newInstance; with no arguments getArguments() is null, and with
        // a null category the equals checks below fail.
        category = (String) getArguments().getSerializable(ARG_KEY);
        recyclerView = (RecyclerView) view.findViewById(R.id.special_list);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.special_pull);
        backButton = (ImageView) view.findViewById(R.id.special_back);
        brandText = (TextView) view.findViewById(R.id.tab_brand);
        loadingView = view.findViewById(R.id.layout_loading);
        emptyView = view.findViewById(R.id.layout_empty);
        topButton = (ImageView) view.findViewById(R.id.lable_top);
        searchButton = (ImageView) view.findViewById(R.id.search_white);
        relativeLayout = (RelativeLayout) view.findViewById(R.id.relayout);
        relativeLayout.setVisibility(View.GONE);
        refreshLayout.setColorSchemeResources(android.R.color.holo_red_dark, android.R.color.holo_orange_dark, android.R.color.holo_green_dark);
        loadingDialog = new LoadingDialogHelper(context, "正在加载...", true);
        // Built once and posted on every drag start; its third value is the host activity's simple
        // class name.
        timerEvent = new GoldTimerEvent("OtherCommodity", true, activity.getClass().getSimpleName());
        recyclerView.setBackgroundColor(0xfff5f5f5);

        // "hot" and "聚划算" get fixed headings; any other category is shown as it is.
        if (category.equals("hot")) {
            brandText.setText("实时最热");
        } else {
            if (category.equals("聚划算")) {
                brandText.setText("淘宝聚划算+券");
            } else {
                brandText.setText(category);
            }
        }
        // loadMode 1 makes the handler build the grid and adapter, and page 1 makes it clear items
        // first.
        loadMode = 1;
        pageNumber = 1;
        loadPage(pageNumber, category);
        DataLoader.loadBrowseCount();
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh(true);
            }
        });


        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Each drag start posts the same timerEvent instance on the bus.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    EventBus.getDefault().post(timerEvent);
                }

                // Load-more starts when scrolling stops with rows present and the list cannot
                // scroll further down. It is skipped while a pull is running, while an earlier
                // load-more is pending, before any page has arrived (commodityInfo null), or after
                // the last page reported isToEnd.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && recyclerView.getChildCount() > 0 && !recyclerView.canScrollVertically(1)) {
                    LogUtils.debug("debug", "coupon list has ended");
                    if (!refreshLayout.isRefreshing() && canLoadMore) {
                        if (commodityInfo != null && !commodityInfo.getData().isToEnd()) {
                            // refresh(false) keeps pageNumber as the handler last advanced it, so
                            // the following page is requested.
                            loadMode = 3;
                            refresh(false);
                            canLoadMore = false;
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager mLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                lastVisiblePos = mLayoutManager.findLastVisibleItemPosition();
                firstVisiblePos = mLayoutManager.findFirstVisibleItemPosition();
                Log.i("adapterNowPos==========", lastVisiblePos + "");
                itemCount = mLayoutManager.getItemCount();
                // The button appears only when the last visible position is exactly 10 during some
                // onScrolled call; each such call sets a fresh click listener.
                if (mLayoutManager.findLastVisibleItemPosition() == 10) {
                    if (showTop) {
                        topButton.setVisibility(View.VISIBLE);
                        topButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                SpecialFragment.this.recyclerView.scrollToPosition(0);
                                SpecialFragment.this.recyclerView.smoothScrollToPosition(0);
                                topButton.setVisibility(View.GONE);
                                showTop = false;
                            }
                        });
                    }
                }
                // Back at the top, the button hides and showTop is set again, so the button can
                // reappear the next time position 10 is the last visible.
                if (firstVisiblePos == 0) {
                    topButton.setVisibility(View.GONE);
                    showTop = true;
                }


            }
        });


    }

    /**
     * forDrag true resets to page 1 in mode 2 and shows the dialog only when the swipe spinner is
     * not already running; false requests the current pageNumber without a dialog.
     */
    private void refresh(boolean forDrag) {
        refreshing = forDrag;
        if (forDrag) {
            pageNumber = 1;
            loadMode = 2;
            if (!refreshLayout.isRefreshing()) {
                loadingDialog.show();
            }
        }
        loadPage(pageNumber, category);

    }

    /**
     * The handler calls this first for every message, so both the dialog and the spinner end on
     * success and on failure.
     */
    private void hideLoading() {
        loadingDialog.dismiss();
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }


    /**
     * The category and page go into the query string. Every request shares dataCallback, so each
     * answer is applied by the handler against whatever pageNumber is current when it arrives.
     */
    public void loadPage(int page, String category) {
        JinbiApi.getRequest("https://api.example/articles?tag="+category+"&page="+page+"&sort=newcommodity&cat=&q=",dataCallback);
    }

    private okhttp3.Callback dataCallback = new AuthCallback() {
        @Override
        public void handleResponse(String response, String code) {
            try {
                commodityInfo = JsonUtils.fromJson(response, CommodityInfo.class);
                // If parsing throws, no message is sent, so the page number, the list and the
                // view stay unchanged.
                // UI work is handed to the handler, which runs on the looper of the thread that
                // created this fragment.
                Message message = new Message();
                message.what = 1;
                message.obj = commodityInfo;
                handler.sendMessage(message);
            } catch (JsonSyntaxException e) {
            }

        }


        @Override
        public void handleFailure(IOException e, Call call) {
            // A failure becomes message 2, which leaves pageNumber and items untouched.
            handler.sendEmptyMessage(2);
        }

    };

    /**
     * Message 1 carries a parsed CommodityInfo and message 2 marks a failed request.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideLoading();
            if (msg.what == 2) {
                // A failed request: the loading view goes, and a pull or the list's end asks again.
                loadingView.setVisibility(View.GONE);
                canLoadMore = true;
                return;
            }
            // The answer this message brings; a later answer may have replaced the field by now.
            commodityInfo = (CommodityInfo) msg.obj;
            // Page 1 replaces the list and later pages append to it.
            if (pageNumber == 1) {
                items.clear();
            }
            // A successful parse must carry data. pageNumber then advances, so after page 1
            // arrives the next load-more asks for page 2.
            items.addAll(commodityInfo.getData().getData());
            pageNumber += 1;
            // The empty view shows only on a first load with no rows; an empty pull or load-more
            // result takes the adapter path below.
            if (items.size() == 0 && loadMode == 1) {
                loadingView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);

            } else {
                // Only the first response (after a failed first load, the first pull's) builds the
                // adapter, the two-column grid and the spacing decoration; later responses just
                // notify, so the decoration is added once per view.
                if (loadMode == 1 || adapter == null) {

                    adapter = new SpecialAdapter3(activity, items);
                    GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
                    // Each item takes one of the two columns.
                    layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            return 1;
                        }
                    });
                    layoutManager.setOrientation(RecyclerView.VERTICAL);
                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.addItemDecoration(new GridSpacingDecoration(2, 10, false));

                    recyclerView.setAdapter(adapter);

                    loadingView.setVisibility(View.GONE);
                    canLoadMore = true;
                } else {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                        canLoadMore = true;
                    }
                }

                // isToEnd tells the adapter there are no more pages, and it also stops the scroll
                // listener from asking for more.
                if (commodityInfo.getData().isToEnd()) {
                    if (adapter != null)
                        adapter.setNoMore(true);
                }
                if (adapter != null) {
                    // The listener is set again on every answer. An item with is_album 1 posts its
                    // id as an Integer on the bus and opens the special screen with that id; any
                    // other item opens the detail screen with item_id as a string.
                    adapter.setListener(new SpecialAdapter3.OnItemClickListener() {
                        @Override
                        public void onItemClick(RecyclerView.ViewHolder holder, int position) {
                            if (items.get(position).getIs_album() == 1) {
                                EventBus.getDefault().post(Integer.valueOf(items.get(position).getId()));
                                Intent intent = new Intent(context, SpecialActivity.class);
                                intent.putExtra("special_id", items.get(position).getId());
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(context, CommodityDetailsActivity.class);
                                intent.putExtra("item_id", items.get(position).getItem_id() + "");
                                startActivity(intent);
                            }
                        }
                    });
                }

            }
        }
    };


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMessage(int id) {

    }



    @Override
    public void onDestroy() {
        // Pairs with the register in onCreate, so the bus reaches this fragment for its whole
        // lifetime.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


}
