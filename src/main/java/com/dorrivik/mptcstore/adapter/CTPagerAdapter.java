/*
 * Backs a ViewPager with a fixed set of fragments and their tab titles, kept as two parallel
 * lists. The page count comes from the fragment list alone, so a titles list shorter than
 * fragments makes getPageTitle throw IndexOutOfBoundsException.
 */
package com.dorrivik.mptcstore.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages the given fragments; page i is titled titles.get(i) (for TabLayout.setupWithViewPager).
 */
public class CTPagerAdapter extends FragmentPagerAdapter {

    private final List<String> titles;
    private final List<Fragment> fragments;

    public CTPagerAdapter(FragmentManager fm, List<String> titles, List<Fragment> fragments) {
        super(fm);
        // Both lists are stored as given, not copied, so later edits to either list change what
        // the adapter returns.
        this.titles = titles;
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

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
