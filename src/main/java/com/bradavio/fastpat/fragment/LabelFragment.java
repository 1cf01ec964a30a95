/*
 * Shows a header with a name passed in at creation, asks the server for a list of tabs, and on
 * success fills a ViewPager with one CommodityListFragment per tab, linked to a scrollable
 * TabLayout. The network callback parses the reply, puts a "精选" tab first, posts the parsed info
 * as a sticky EventBus event and passes the outcome to a Handler as a message code: 1 builds the
 * pages, 2 shows an error layout with retry, and any other code shows a toast. It also fetches
 * task coin details and stores them, plus the entries whose name contains "sign", in shared
 * preferences. The root view is kept across view recreation.
 */
package com.bradavio.fastpat.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bradavio.fastpat.R;
import com.bradavio.fastpat.adapter.IndexPagerAdapter2;
import com.bradavio.fastpat.activity.CouponSearchActivity;
import com.bradavio.fastpat.manager.SharePreferenceManager;
import com.bradavio.fastpat.model.IndexMovingInfo;
import com.bradavio.fastpat.model.IndexMovingSecInfo;
import com.bradavio.fastpat.model.TaskGoldCountInfo;
import com.bradavio.fastpat.utils.TabLayoutUtils;
import com.bradavio.fastpat.utils.AppPrefs;
import com.bradavio.fastpat.utils.JsonUtils;
import com.bradavio.fastpat.utils.LogUtils;
import com.bradavio.fastpat.api.JinbiApi;
import com.bradavio.fastpat.http.AuthCallback;
import com.bradavio.fastpat.http.MainThreadCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @Des 主界面二级标签
 */

public class LabelFragment extends Fragment {
    private static final String TAG = LabelFragment.class.getSimpleName();
    private ViewPager viewPager;
    private View rootView;
    private TabLayout tabLayout;
    public static String LABEL_INDEX_KEY = "label_fragment";
    public static String NAME_KEY = "NAME";
    /**
     * Both values are stored as serializables and read back later: the name fills brandText and is
     * passed to every page, and the index is cast to Integer to pick the first page shown. Because
     * "精选" is put in front of the server's tabs, newInstance(2, name) opens the server's second
     * tab.
     */
    public static LabelFragment newInstance(int index, String name) {
        LabelFragment fragment = new LabelFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(LABEL_INDEX_KEY, index);
        bundle.putSerializable(NAME_KEY, name);
        fragment.setArguments(bundle);
        return fragment;
    }
    private int pageIndex = 0;
    private IndexPagerAdapter2 adapter;
    private TextView brandText;
    private ImageView backButton;
    private LinearLayout errorLayout;
    private LinearLayout loadingLayout;
    private String title;
    private Activity activity;
    private Boolean flag = false;
    private Boolean firstLoad = true;
    private RelativeLayout contentLayout;
    private LinearLayout footerLayout;
    private ImageView searchButton;
    private Context context;
    private IndexMovingSecInfo movingInfo;
    /**
     * Built only on a 200 reply and inserted at index 0 of the received tab list.
     */
    private IndexMovingSecInfo.DataBean defaultTab;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts for the fragment's whole life, not only its view's, and is paired
        // with the unregister in onDestroy. Since the subscription is sticky, the last posted
        // IndexMovingInfo is delivered as soon as registration happens.
        EventBus.getDefault().register(this);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This context is used for the search intent, the toast and the tab width fitting.
        this.context = context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflation and initViews, including the network requests, run only the first time. Later
        // calls return the same view, which onDestroyView has already removed from its old parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.home_labelfragment_layout, container, false);
            initViews(rootView);
        }
        return rootView;
    }

    public void initViews(View view) {
        tabLayout = (TabLayout) view.findViewById(R.id.tab);
        backButton = (ImageView) view.findViewById(R.id.special_back);
        brandText = (TextView) view.findViewById(R.id.tab_brand);
        viewPager = (ViewPager) view.findViewById(R.id.label_viewpager);
        loadingLayout = (LinearLayout) view.findViewById(R.id.loading_layout);
        errorLayout = (LinearLayout) view.findViewById(R.id.error_layout);
        searchButton = (ImageView) view.findViewById(R.id.label_search);
        contentLayout = (RelativeLayout) view.findViewById(R.id.relayout);
        // Arguments must exist, so the fragment has to be created through newInstance, or this
        // line throws.
        brandText.setText((String) getArguments().getSerializable(NAME_KEY));
        backButton.setVisibility(View.GONE);
        // The user's sex setting is part of the query. The reply goes to callback, which reports
        // back through handler.
        JinbiApi.getRequest("https://api.shop.example/indexMovingSimple?sex=" + AppPrefs.getSex(), callback);
        // Posts the Integer 1 as a sticky event; this class does not subscribe to Integer.
        EventBus.getDefault().postSticky(1);
        loadTaskGoldInfo();

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CouponSearchActivity.class);
                context.startActivity(intent);
            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    // Sticky subscription; the received events are not used.
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onReceiveMessage(IndexMovingInfo message) {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * A Handler built without a Looper binds to the thread that creates the fragment, so the view
     * changes below run on that thread and not on the network thread.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A reply that comes after the fragment has left its activity has no screen to fill.
            if (!isAdded()) {
                return;
            }
            if (msg.what == 1) {
                errorLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                List<Fragment> list = new ArrayList<>();
                // One page per entry, counting the prepended tab, so page i matches data entry i.
                for (int i = 0; i < movingInfo.getData().size(); i++) {
                    CommodityListFragment fragment = CommodityListFragment.newInstance(i, (String) getArguments().getSerializable(NAME_KEY));
                    list.add(fragment);
                }
                // The child manager makes the pages belong to this fragment rather than to the
                // activity.
                FragmentManager manager = getChildFragmentManager();
                adapter = new IndexPagerAdapter2(manager, list, movingInfo);
                viewPager.setAdapter(adapter);
                // Called after setAdapter so the tabs are built from the adapter that is now set.
                tabLayout.setupWithViewPager(viewPager);
                tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                // Runs after the scrollable mode is set, so widths are fitted to the final tabs.
                TabLayoutUtils.fitTabWidthsToText(tabLayout, context);
                viewPager.setCurrentItem((Integer) getArguments().getSerializable(LABEL_INDEX_KEY));

            } else if (msg.what == 2) {
                loadingLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                // A fresh listener replaces the old one each time an error arrives. A retry only
                // shows loading again; the error layout stays until a success reply hides it.
                errorLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadingLayout.setVisibility(View.VISIBLE);
                        JinbiApi.getRequest("https://api.shop.example/indexMovingSimple?sex=" + AppPrefs.getSex(), callback);
                    }
                });
            } else {
                // Reached for code 4, which the callback sends when parsing hits a
                // NullPointerException.
                Toast.makeText(context, "服务器请求失败", Toast.LENGTH_SHORT).show();
            }
        }
    };


    private Callback callback = new AuthCallback() {
        @Override
        public void handleFailure(IOException e, Call call) {
            // An I/O failure is handled like a bad server code: code 2 shows the error layout with
            // retry.
            Message message = new Message();
            message.what = 2;
            handler.sendMessage(message);
        }

        @Override
        public void handleResponse(String json, String id) {
            try {
                // A null result, or a null data list further down, throws a NullPointerException,
                // which the catch below turns into code 4.
                movingInfo = JsonUtils.fromJson(json, IndexMovingSecInfo.class);
                // Only code 200 shows content. Any other code is a failed load: code 2 shows the
                // error layout with its retry.
                if (movingInfo.getCode() == 200) {
                    //添加一条数据add精选
                    defaultTab = new IndexMovingSecInfo.DataBean();
                    defaultTab.setName("精选");
                    // Every server tab moves up one index, so the server's first tab ends up at
                    // position 1.
                    movingInfo.getData().add(0, defaultTab);
                    // Posted before code 1 builds the pages, which read it when they register.
                    EventBus.getDefault().postSticky(movingInfo);
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                } else {
                    handler.sendEmptyMessage(2);
                }
            } catch (NullPointerException e) {
                Message message = new Message();
                message.what = 4;
                handler.sendMessage(message);
            }
        }
    };


    /**
     * @Des 获取任务 金币 接口
     */
    private void loadTaskGoldInfo() {
        JinbiApi.getCoinDetail(new MainThreadCallback() {
            @Override
            public void handleResponse(String json, String id) {
                // The raw reply is logged before it is checked.
                TaskGoldCountInfo moneyDetailInfo = JsonUtils.fromJson(json, TaskGoldCountInfo.class);
                LogUtils.debug("alex", "Money info:" + json );
                // Nothing is saved unless both the parsed object and its data list exist, so
                // earlier saved values stay in place.
                if (null != moneyDetailInfo && null != moneyDetailInfo.getData()) {
                    SharePreferenceManager.INSTANCE.saveString("task_gold", JsonUtils.toJson(moneyDetailInfo.getData()));
                    ArrayList<TaskGoldCountInfo.Money> list = new ArrayList<>();
                    for (TaskGoldCountInfo.Money money : moneyDetailInfo.getData()) {
                        // A substring test: a name such as "daily_sign" matches as well as "sign".
                        if (money.getName().contains("sign")) {
                            list.add(money);
                        }
                    }
                    LogUtils.debug("alex", "sign :" + JsonUtils.toJson(list));
                    // Saved even when no entry matches, replacing any earlier "sign_gold" value.
                    SharePreferenceManager.INSTANCE.saveString("sign_gold", JsonUtils.toJson(list));

                }
            }
        });
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cached root is reused by onCreateView, and a view that still has a parent cannot be
        // added to a new container. Detaching it here lets the same view be returned next time.
        if (rootView != null) {
            ((ViewGroup)rootView.getParent()).removeView(rootView);
        }
    }
}
