/*
 * Shows category tabs in a RadioGroup next to a RecyclerView built from the same list, and keeps
 * the checked tab and the scroll position in step both ways. JinbiApi.getIndexMoving returns the
 * data, and its callback posts the parsed result on EventBus instead of applying it. The fragment
 * is registered from onCreate to onDestroy and receives the result on the main thread in onMsg,
 * which refills the shared classifies list, rebuilds the tabs and notifies the adapter. Tapping a
 * tab scrolls the list to its row, and when the list comes to rest the matching tab is checked and
 * scrolled into view. A SexEvent starts a new fetch, and an Exception event shows the empty view
 * when no tabs exist.
 */
package com.bradavio.fastpat.fragment;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bradavio.fastpat.R;
import com.bradavio.fastpat.activity.CouponSearchActivity;
import com.bradavio.fastpat.activity.WebActivity;
import com.bradavio.fastpat.adapter.ClassifyAdapter;
import com.bradavio.fastpat.api.JinbiApi;
import com.bradavio.fastpat.http.MainThreadCallback;
import com.bradavio.fastpat.model.ClassifyInfo;
import com.bradavio.fastpat.model.SexEvent;
import com.bradavio.fastpat.utils.PriceFormatter;
import com.bradavio.fastpat.utils.JsonUtils;
import com.bradavio.fastpat.utils.LogUtils;
import com.bradavio.fastpat.utils.ToastUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 分类
 */
public class ClassifyFragment extends Fragment implements View.OnClickListener {


    private RadioGroup tabGroup;
    private RecyclerView recyclerView;
    private EditText searchText;
    private TextView pointText;
    /**
     * The adapter is given this same list object, so updateClassifies refills it in place rather
     * than replacing it; tab i and list position i both come from entry i.
     */
    private ArrayList<ClassifyInfo.Classify1> classifies;
    private NestedScrollView scrollView;
    private LinearLayout emptyView;
    private TextView emptyText;
    private ImageView emptyIcon;
    /**
     * Scratch buffer: first filled from the scroll view's hit rect, then overwritten by each
     * getLocalVisibleRect call in syncTabToScroll.
     */
    private Rect visibleRect = new Rect();
    private SwipeRefreshLayout refreshLayout;
    /**
     * Error events since the last fetch; only the first, seen while the count is still 0, may show
     * a toast.
     */
    private int errorCount = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.classify_fragment, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        scrollView = (NestedScrollView) view.findViewById(R.id.classify_scroll_view);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.classify_refresh_layout);
        tabGroup = (RadioGroup) view.findViewById(R.id.classify_1);
        recyclerView = (RecyclerView) view.findViewById(R.id.classify_2);
        searchText = (EditText) view.findViewById(R.id.classify_search_text);
        pointText = (TextView) view.findViewById(R.id.coupon_user_point);

        // TYPE_NULL makes the field non-editable, so a tap only reaches onClick and opens the
        // search screen.
        searchText.setInputType(InputType.TYPE_NULL);
        searchText.setOnClickListener(this);
        pointText.setOnClickListener(this);

        scrollView.getHitRect(visibleRect);
        refreshLayout.setColorSchemeResources(android.R.color.holo_red_dark, android.R.color.holo_orange_dark, android.R.color.holo_green_dark);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchClassifies();
            }
        });
        emptyView = (LinearLayout) view.findViewById(R.id.classify_empty_view);
        emptyText = (TextView) emptyView.findViewById(R.id.empty_view_txt);
        emptyIcon = (ImageView) emptyView.findViewById(R.id.empty_view_icon);
        emptyIcon.setImageResource(R.mipmap.classify_no_network);
        emptyText.setText("当前无网络，请检查网络");

        classifies = new ArrayList<>();
        // The adapter holds the classifies list itself, which is why updateClassifies mutates that
        // list and then calls notifyDataSetChanged.
        ClassifyAdapter adapter = new ClassifyAdapter(getActivity(), classifies);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Syncing only at rest avoids checking tabs on every frame of a fling or of the
                // smooth scroll a tab tap starts.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    syncTabToScroll();
                }
            }
        });
        // The first fetch starts as soon as the views exist, without the swipe spinner; its result
        // comes back through onMsg.
        fetchClassifies();
    }

    // 列表停止滚动后，选中对应的分类标签，并把标签滚动到可见区域
    private void syncTabToScroll() {
        int firstItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        int lastItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
        int firstCompletelyVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
        int current;
        // The first fully visible row wins. When no row is fully visible (-1), the midpoint of the
        // partly visible range is used, e.g. first 3 and last 6 give (3+6)/2 = 4. With no rows
        // every position is -1, but then tabGroup has no children either, so the guard below skips
        // it.
        if (firstCompletelyVisibleItemPosition != -1) {
            current = firstCompletelyVisibleItemPosition;
        } else {
            current = (firstItem + lastItem) / 2;
        }
        LogUtils.debug("debug", "firstItem:" + firstItem + " lastItem:" + lastItem + " current:" + current);
        // The row index doubles as the tab index, which holds because bindTabs adds one tab per
        // classifies entry in list order.
        if (tabGroup.getChildCount() > 0 && tabGroup.getChildCount() > current) {
            final int targetIndex = current;
            final View child = tabGroup.getChildAt(current);
            tabGroup.check(child.getId());
            // getLocalVisibleRect returns false when no part of the tab is visible within its
            // ancestors, i.e. the scroll view has it out of sight.
            boolean childVisible = child.getLocalVisibleRect(visibleRect);
            if (!childVisible) {
                LogUtils.debug("debug", " y:" + (targetIndex < tabGroup.getChildCount() / 2 ? child.getTop() : child.getBottom()));
                // Tabs in the first half of the group are aligned by their top, the rest by their
                // bottom; with 10 tabs, index 4 scrolls to getTop and index 5 to getBottom.
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.smoothScrollTo(0, targetIndex < tabGroup.getChildCount() / 2 ? child.getTop() : child.getBottom());
                        // smoothScrollTo only starts an animation, so if the tab still reads as
                        // hidden straight after, scrollTo jumps to the same target.
                        boolean nextChildVisible = child.getLocalVisibleRect(visibleRect);
                        if (!nextChildVisible) {
                            scrollView.scrollTo(0, targetIndex < tabGroup.getChildCount() / 2 ? child.getTop() : child.getBottom());
                        }
                    }
                });
            }
        }
    }

    /**
     * Resetting errorCount lets this fetch show one error toast again. The parsed result is posted
     * to the bus, so every registered subscriber of ClassifyInfo receives it, not just this
     * instance.
     */
    private void fetchClassifies() {
        errorCount = 0;
        JinbiApi.getIndexMoving(new MainThreadCallback() {
            @Override
            public void handleResponse(String response, String code) {
                ClassifyInfo info = JsonUtils.fromJson(response, ClassifyInfo.class);
                // When parsing gives null, an empty ClassifyInfo with code 40000 is posted
                // instead, so onMsg still runs and stops the spinner.
                if (info == null) {
                    info = new ClassifyInfo();
                    info.setCode(40000);
                }
                EventBus.getDefault().post(info);
            }
        });
    }

    /**
     * check() on the RadioGroup changes the checked state but does not fire a tab's click
     * listener, so selecting the first tab here does not scroll the list.
     */
    private void bindTabs() {
        tabGroup.removeAllViews();
        for (int i = 0; i < classifies.size(); i++) {
            ClassifyInfo.Classify1 classify1 = classifies.get(i);
            tabGroup.addView(createTab(i, classify1.getName()));
        }
        if (tabGroup.getChildCount() > 0) {
            tabGroup.check(tabGroup.getChildAt(0).getId());
        }
    }

    /**
     * position is captured per tab, so tab i always scrolls to list position i. No id is set here;
     * RadioGroup assigns one when the button is added, and check(child.getId()) relies on it.
     */
    private View createTab(final int position, String text) {
        RadioButton radioButton = new RadioButton(getActivity());
        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.weight = 1;
        radioButton.setLayoutParams(params);
        radioButton.setTextColor(getResources().getColorStateList(R.color.main_tab_name_selector));
        radioButton.setTextSize(14);
        radioButton.setTextColor(getResources().getColor(R.color.black));
        radioButton.setGravity(Gravity.CENTER);
        radioButton.setPadding(PriceFormatter.toPixels(5, getActivity()), PriceFormatter.toPixels(17, getActivity()), 0, PriceFormatter.toPixels(17, getActivity()));
        // An empty BitmapDrawable replaces the radio circle, leaving only the text on the selector
        // background.
        radioButton.setButtonDrawable(new BitmapDrawable());
        radioButton.setBackgroundResource(R.drawable.classify1_bg_selector);
        radioButton.setText(text);
        radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.debug("debug", "radioButton click position:" + position);
                recyclerView.smoothScrollToPosition(position);
            }
        });
        return radioButton;
    }

    /**
     * A null list leaves the current tabs and rows as they are, but the empty state is still
     * recomputed from the tab count.
     */
    private void updateClassifies(ArrayList<ClassifyInfo.Classify1> data) {
        if (data != null) {
            classifies.clear();
            classifies.addAll(data);
            bindTabs();
            recyclerView.getAdapter().notifyDataSetChanged();
        }
        updateEmptyState();
    }

    private void updateEmptyState() {
        // The tab count stands for emptiness, since bindTabs keeps one tab per entry.
        boolean hasData = tabGroup.getChildCount() > 0;
        tabGroup.setVisibility(hasData ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(hasData ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Leaving the page only stops the spinner; the request keeps running and its result still
        // reaches onMsg.
        if (!isVisibleToUser) {
            hideRefreshing();
        }
    }

    private void hideRefreshing() {
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Runs for every ClassifyInfo posted on the bus, including one posted by the fetch of another
     * instance.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg(ClassifyInfo info) {
        hideRefreshing();
        updateClassifies(info.getData());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSexMsg(SexEvent event) {
        LogUtils.debug("debug", "SexEvent");
        // A SexEvent reloads the categories without showing the swipe spinner.
        fetchClassifies();
    }

    /**
     * Receives any Exception posted on the bus. Existing tabs stay visible; the empty view shows
     * only when there are none. Only the first error after a fetch can toast, and only while the
     * page is visible: two errors after one fetch give one toast and leave errorCount at 2, and an
     * error while hidden still counts, so later ones stay silent until the next fetch.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg(Exception e) {
        hideRefreshing();
        updateEmptyState();
        if (errorCount < 1 && getUserVisibleHint()) {
            ToastUtils.showNetworkError(e);
        }
        errorCount++;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.classify_search_text:
                Intent intent = new Intent(getActivity(), CouponSearchActivity.class);
                startActivity(intent);
                break;
            case R.id.coupon_user_point:
                intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("title", "淘宝查券指南");
                intent.putExtra("url", "http://api.example/h5/guide/index.html");
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
