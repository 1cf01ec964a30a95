/*
 * Maps home-screen pager positions to new fragments: the home page, two LabelFragment pages that
 * differ only by label, the task center and the mine page. getCount returns the constructor's
 * count, so a count below five leaves the later pages unreachable.
 */
package com.bradavio.fastpat.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.bradavio.fastpat.fragment.HomeFragment;
import com.bradavio.fastpat.fragment.LabelFragment;
import com.bradavio.fastpat.fragment.MineFragment;
import com.bradavio.fastpat.fragment.TaskCenterFragment;

/**
 * Main pages of the home screen. The page count comes from the caller. Any position above
 * PAGE_MINE yields a null fragment.
 */
public class HomePagerAdapter extends FragmentPagerAdapter {

    public static final int PAGE_HOME = 0;
    public static final int PAGE_BRAND = 1;
    public static final int PAGE_NINE_NINE_POST = 2;
    public static final int PAGE_TASK_CENTER = 3;
    public static final int PAGE_MINE = 4;

    private int pageCount;

    public HomePagerAdapter(FragmentManager fragmentManager, int count) {
        super(fragmentManager);
        pageCount = count;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls getItem only when its fragment manager holds no fragment for
        // that position, so each call builds a new instance.
        return createPage(position);
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    private Fragment createPage(int pageNo) {
        Fragment fragment = null;
        switch (pageNo) {
            case PAGE_HOME:
                fragment = new HomeFragment();
                break;
            case PAGE_BRAND:
                // Both label pages pass 0 as the first argument and differ only by their title
                // string.
                fragment = LabelFragment.newInstance(0, "品牌优选");
                break;
            case PAGE_NINE_NINE_POST:
                fragment = LabelFragment.newInstance(0, "9.9包邮");
                break;
            case PAGE_TASK_CENTER:
                fragment = new TaskCenterFragment();
                break;
            case PAGE_MINE:
                fragment = new MineFragment();
                break;
            default:
                break;
        }
        return fragment;
    }
}
