/*
 * Fetches the home page's category list from the index endpoint for the stored sex value and shows
 * one child fragment per category as scrollable tabs over a ViewPager. Network callbacks do not
 * touch views: they fill the shared fields fragments, articleCats and indexMovingInfo, then send a
 * code to the handler, which does the view work. Code 1 builds the adapter the first time, code 2
 * swaps fragments after a sex switch, and codes 4 and 5 show the retry layout. When a token
 * exists, a second request refreshes the coin, rate and time values kept in AppPrefs.
 */
package com.bradavio.fastpat.fragment;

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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bradavio.fastpat.R;
import com.bradavio.fastpat.adapter.CategoryPagerAdapter;
import com.bradavio.fastpat.activity.CouponSearchActivity;
import com.bradavio.fastpat.api.JinbiApi;
import com.bradavio.fastpat.http.AuthCallback;
import com.bradavio.fastpat.model.IndexMovingInfo;
import com.bradavio.fastpat.model.SexEvent;
import com.bradavio.fastpat.utils.AppPrefs;
import com.bradavio.fastpat.utils.JsonUtils;
import com.bradavio.fastpat.utils.TabLayoutUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment{

    private EditText searchEdit;
    private ViewPager viewPager;
    private List<Fragment> fragments;
    private CategoryPagerAdapter pagerAdapter;
    private TabLayout tabLayout;
    private LinearLayout loadingLayout, errorLayout;
    /**
     * Extra category placed at index 0 of every successful response; only its name is set.
     */
    private IndexMovingInfo.DataBean.ArticleCatBean featuredCat;
    private IndexMovingInfo indexMovingInfo;
    private Context context;
    private String sex;
    private SexEvent sexEvent;
    private ImageView sexImage;
    /**
     * Passed to the adapter when it is first built; set to true by the sex toggle.
     */
    private Boolean sexChanged = false;
    /**
     * 0 until the first sex switch and never reset, so every later successful load takes the
     * replace path (code 2) instead of building a new adapter.
     */
    private int sexSwitched = 0;
    private int currentPage = 0;
    /**
     * The adapter keeps this same list instance, so each successful load refills it in place
     * instead of assigning a new list.
     */
    private ArrayList<IndexMovingInfo.DataBean.ArticleCatBean> articleCats = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for TabLayoutUtils, which needs a Context to size the tabs.
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so this fragment receives String events only
        // while it exists.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.homepage_layout, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initView(View v) {
        tabLayout = v.findViewById(R.id.tab);
        searchEdit = v.findViewById(R.id.home_search);
        viewPager = v.findViewById(R.id.viewpager);
        loadingLayout = v.findViewById(R.id.loading_layout);
        errorLayout = v.findViewById(R.id.error_layout);
        sexImage = v.findViewById(R.id.home_sex);

        // The value "0" selects the female icon and any other value selects the male one; the
        // toggle below uses the same test.
        sex = AppPrefs.getSex();
        sexEvent = new SexEvent("sex");
        if (sex.equals("0")) {
            sexImage.setImageResource(R.mipmap.check_user_group_female);
        } else {
            sexImage.setImageResource(R.mipmap.check_user_group_male);
        }

        // First load; the result arrives in indexCallback, which then signals the handler.
        JinbiApi.getRequest("https://api.shop.example/indexMoving?sex=" + AppPrefs.getSex() + "&version=" + AppPrefs.getVersion() +"&platform=2", indexCallback);

        // Without a token the coin request is skipped and the stored values are reset to zero
        // defaults.
        if (!AppPrefs.getToken().equals("")) {
            loadAdCoin();
        } else {
            AppPrefs.saveCoin("0");
            AppPrefs.saveRate("0.00");
            AppPrefs.saveTime("0");
        }

        searchEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),CouponSearchActivity.class);
                startActivity(intent);
            }
        });

        sexImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips sex between "0" and "1" and requests the matching list. The tap
                // is ignored while fragments is null, that is, before a load has succeeded. The
                // new value is saved before the response arrives, so a retry after an error uses
                // it.
                if (sex.equals("0")) {
                    if (fragments != null) {
                        sexSwitched = 1;
                        sexChanged = true;
                        sexImage.setImageResource(R.mipmap.check_user_group_male);
                        JinbiApi.getRequest("https://api.shop.example/indexMoving?sex=1&version=" + AppPrefs.getVersion() + "&platform=2", indexCallback);
                        sex = "1";
                        AppPrefs.saveSex(sex);
                    }
                } else {
                    if (fragments != null) {
                        sexSwitched = 1;
                        sexChanged = true;
                        sexImage.setImageResource(R.mipmap.check_user_group_female);
                        JinbiApi.getRequest("https://api.shop.example/indexMoving?sex=0&version=" + AppPrefs.getVersion() +"&platform=2", indexCallback);
                        sex = "0";
                        AppPrefs.saveSex(sex);
                    }
                }
            }
        });



        if (!AppPrefs.getToken().equals("")) {
        } else {
        }

    }

    public void loadAdCoin() {
        String adCoinUrl = "https://api.shop.example/jinbiad/getAdCoin";
        JinbiApi.getRequest(adCoinUrl, coinCallback);
    }

    /**
     * Receives String events on the main thread; the body does nothing with them.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSignMsg(final String msg) {
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment, so
     * handleMessage runs there rather than on the OkHttp callback thread.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // Skips the view setup if the fragment is no longer attached when the message
                // arrives.
                if (isAdded()) {
                    errorLayout.setVisibility(View.GONE);
                    FragmentManager fc = getChildFragmentManager();
                    pagerAdapter = new CategoryPagerAdapter(fc, fragments, articleCats, sexChanged);
                    viewPager.setAdapter(pagerAdapter);
                    tabLayout.setupWithViewPager(viewPager );
                    tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                    TabLayoutUtils.fitTabWidthsToText(tabLayout, context);
                    loadingLayout.setVisibility(View.GONE);

                    // The page listener is added only on this first-build path, so later code 2
                    // updates do not add it again.
                    viewPager.addOnPageChangeListener(pageChangeListener);
                }
            } else if (msg.what == 2) {
                // Code 2 reuses the existing adapter and only replaces its fragment list; if any
                // piece is missing, that step is skipped and only the tab sizing and hiding of the
                // loading view run.
                if (pagerAdapter != null && tabLayout != null && viewPager != null) {
                    pagerAdapter.replaceFragments(fragments);
                    tabLayout.setupWithViewPager(viewPager);
                    // After a switch, the view returns to the first tab, which is the inserted
                    // featured category.
                    tabLayout.getTabAt(0).select();
                }
                TabLayoutUtils.fitTabWidthsToText(tabLayout, context);

                loadingLayout.setVisibility(View.GONE);
            } else if(msg.what == 5 || msg.what == 4){
                errorLayout.setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.GONE);
                errorLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        errorLayout.setVisibility(View.GONE);
                        loadingLayout.setVisibility(View.VISIBLE);
                        JinbiApi.getRequest("https://api.shop.example/indexMoving?sex=" + AppPrefs.getSex() + "&version=" + AppPrefs.getVersion() +"&platform=2", indexCallback);
                    }
                });
            }

        }
    };

    private okhttp3.Callback indexCallback = new AuthCallback(){
        @Override
        public void handleFailure(IOException e, final Call call) {
            Message msgs = new Message();
            msgs.what = 5;
            handler.sendMessage(msgs);
        }

        @Override
        public void handleResponse(final String responseStr, final String url) {
            // A rough text check: a body without the substring "200" anywhere counts as an error
            // and is not parsed.
            if (responseStr.indexOf("200") == -1) {
                handler.sendEmptyMessage(5);
                return;
            } else {
            try {
                indexMovingInfo = JsonUtils.fromJson(responseStr, IndexMovingInfo.class);
                if (indexMovingInfo.getCode() == 200) {
                    featuredCat = new IndexMovingInfo.DataBean.ArticleCatBean();
                    featuredCat.setName("精选");
                    // For example, a response with 5 categories becomes 6 tabs: index 0 gets
                    // HomeNewestFragment and indexes 1 to 5 get CommodityListFragment2 with their
                    // index.
                    indexMovingInfo.getData().getArticleCat().add(0, featuredCat);
                    fragments = new ArrayList<>();
                    for (int i = 0; i < indexMovingInfo.getData().getArticleCat().size(); i++) {
                        if (i == 0) {
                            fragments.add(HomeNewestFragment.newInstance(i));
                        } else {
                            fragments.add(CommodityListFragment2.newInstance(i));
                        }
                    }
                    articleCats.clear();
                    articleCats.addAll(indexMovingInfo.getData().getArticleCat());

                    // Posted sticky, so subscribers that register later still receive the latest
                    // index data.
                    EventBus.getDefault().postSticky(indexMovingInfo);
                    if (sexSwitched == 0) {
                        Message msg = new Message();
                        msg.what = 1;
                        handler.sendMessage(msg);
                    } else {
                        // sexEvent goes out before the swap message, so listeners hear about the
                        // switch before the tabs are rebuilt.
                        EventBus.getDefault().post(sexEvent);
                        Message msg = new Message();
                        msg.what = 2;
                        handler.sendMessage(msg);
                    }
                } else {
                    handler.sendEmptyMessage(5);
                }
            } catch (NullPointerException e) {
                Message msg = new Message();
                msg.what = 4;
                handler.sendMessage(msg);
            }
            }
        }
    };

    private okhttp3.Callback coinCallback = new AuthCallback(){

        @Override
        public void handleFailure(IOException e, Call call) {
        }

        @Override
        public void handleResponse(String responseStr, String url) {
            try {
                JSONObject jsonObject = new JSONObject(responseStr);
                // The code value is compared as text, so both a number 200 and the string "200"
                // match. A missing key throws JSONException, which is caught; values saved before
                // that key stay saved.
                if (jsonObject.get("code").toString().equals("200")) {
                    AppPrefs.saveCoin(jsonObject.get("coin").toString());
                    AppPrefs.saveRate(jsonObject.get("rate").toString());
                    AppPrefs.saveTime(jsonObject.get("time").toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Tracks the selected tab; it is only written here.
            currentPage = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };
}
