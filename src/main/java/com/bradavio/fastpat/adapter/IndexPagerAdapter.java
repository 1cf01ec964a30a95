/*
 * Pages through a fixed list of fragments and gives each page the name of the matching entry in
 * info's data list as its title. Titles index that list by page position, so it needs at least as
 * many entries as there are fragments, in the same order.
 */
package com.bradavio.fastpat.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.bradavio.fastpat.model.IndexMovingSecInfo;

import java.util.List;

public class IndexPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;
    private IndexMovingSecInfo info;

    public IndexPagerAdapter(FragmentManager fm, List<Fragment> fragments, IndexMovingSecInfo data) {
        super(fm);
        this.fragments = fragments;
        this.info = data;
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
        // For example, page 2 is titled info.getData().get(2).getName().
        IndexMovingSecInfo.DataBean data = info.getData().get(position);

        return data.getName();
    }
}
