/*
 * Supplies a ViewPager with one fragment per page and takes each tab title from a parallel list of
 * category beans, matched by index. All pages can be swapped at once through replaceFragments.
 */
package com.bradavio.fastpat.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.bradavio.fastpat.model.IndexMovingInfo;

import java.util.ArrayList;
import java.util.List;

public class CategoryPagerAdapter extends FragmentStatePagerAdapter {

    private Boolean enabled;
    private List<Fragment> fragments;
    private List<IndexMovingInfo.DataBean.ArticleCatBean> categories;

    public CategoryPagerAdapter(FragmentManager fm, List<Fragment> fragments, ArrayList<IndexMovingInfo.DataBean.ArticleCatBean> categories, Boolean enabled) {
        super(fm);
        this.fragments = fragments;
        this.categories = categories;
        this.enabled = enabled;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    /**
     * Empties and refills the same list object given to the constructor, so the caller's list
     * changes too.
     */
    public void replaceFragments(List<Fragment> list){
        fragments.clear();
        fragments.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone makes the pager drop and recreate all fragments after
        // notifyDataSetChanged, which is what lets replaceFragments show new pages.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // categories needs at least as many entries as fragments, or this lookup throws.
        return categories.get(position).getName();
    }
}
