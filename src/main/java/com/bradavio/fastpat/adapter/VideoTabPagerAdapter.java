/*
 * Supplies a ViewPager with fragments from a held list, and tab titles from VideoTabInfo at the
 * same index, so both must list the tabs in the same order.
 */
package com.bradavio.fastpat.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.bradavio.fastpat.model.VideoTabInfo;

import java.util.List;

public class VideoTabPagerAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> fragments;
    private VideoTabInfo tabInfo;

    public VideoTabPagerAdapter(FragmentManager fm, List<Fragment> createFragments, VideoTabInfo info) {
        super(fm);
        this.fragments = createFragments;
        this.tabInfo = info;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    /**
     * Refills the held list in place, then notifies the pager. The list object given to the
     * constructor is the one that changes.
     */
    public void setFragments(List<Fragment> createFragments) {
        this.fragments.clear();
        this.fragments.addAll(createFragments);
        notifyDataSetChanged();
    }

    /**
     * POSITION_NONE makes the pager drop and recreate every page on notifyDataSetChanged, so
     * fragments swapped in by setFragments actually replace the old ones.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabInfo.getData().get(position).getName();
    }
}
