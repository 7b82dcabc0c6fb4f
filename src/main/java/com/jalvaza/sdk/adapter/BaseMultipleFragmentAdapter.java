/*
 * Serves a list of fragments to a ViewPager by position. FragmentPagerAdapter keeps created pages
 * in the fragment manager and calls getItem only for positions it has not created yet.
 */
package com.jalvaza.sdk.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * ViewPager 的页面适配器：一组 Fragment；传入的标题不用（标签在调用方自己的布局里）。
 */
public class BaseMultipleFragmentAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments;

    public BaseMultipleFragmentAdapter(FragmentManager fm, List<Fragment> fragments,
                                       List<String> titles) {
        super(fm);
        // Kept as given, not copied.
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
