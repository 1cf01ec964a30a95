/*
 * Provides two order-list tabs, each an OrderListFragment that receives a state argument: 0 for
 * the processing tab and 1 for all orders. The tab count and the titles both come from TAB_TITLES,
 * whose order matches the TAB_ constants.
 */
package com.bradavio.fastpat.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.bradavio.fastpat.fragment.OrderListFragment;

public class OrderPagerAdapter extends FragmentPagerAdapter {

    public static final int TAB_PROCESSING = 0;
    public static final int TAB_ALL = 1;

    /**
     * Indexed by the TAB_ constants, so TAB_PROCESSING is 正在处理 and TAB_ALL is 全部订单.
     */
    private static final String[] TAB_TITLES = new String[]{"正在处理", "全部订单"};

    public OrderPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        return createFragment(position);
    }

    @Override
    public int getCount() {
        return TAB_TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TAB_TITLES[position];
    }

    private Fragment createFragment(int position) {
        Fragment fragment = null;
        // Positions outside the two tabs leave the fragment null.
        switch (position) {
            case TAB_PROCESSING: {
                fragment = new OrderListFragment();
                Bundle args = new Bundle();
                // Fragment arguments come back whenever the fragment is recreated, so the state
                // value survives a restore.
                args.putInt("state", 0);
                fragment.setArguments(args);
                break;
            }
            case TAB_ALL: {
                fragment = new OrderListFragment();
                Bundle args = new Bundle();
                args.putInt("state", 1);
                fragment.setArguments(args);
                break;
            }
        }
        return fragment;
    }
}
