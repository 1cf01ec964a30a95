/*
 * Pages through the given fragment list, one page per fragment, and takes each tab title from the
 * name of the matching entry in info.getData().
 */
package com.bradavio.fastpat.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.bradavio.fastpat.model.IndexMovingSecInfo;

import java.util.List;

public class IndexPagerAdapter2 extends FragmentPagerAdapter {
    private List<Fragment> fragments;
    private IndexMovingSecInfo info;
    public IndexPagerAdapter2(FragmentManager supportFragmentManager, List<Fragment> fragments, IndexMovingSecInfo info) {
        super(supportFragmentManager);
        this.fragments = fragments;
        this.info = info;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return info.getData().get(position).getName();
    }
}
