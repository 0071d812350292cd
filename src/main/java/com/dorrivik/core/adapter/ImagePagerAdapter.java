/*
 * Supplies a pager with one ImageFragment per image string, building each page's fragment from the
 * list entry at that page's index.
 */
package com.dorrivik.core.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public class ImagePagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Kept as passed, not copied, so getCount reflects the list's current size.
     */
    private List<String> mDatas;

    public ImagePagerAdapter(FragmentManager fm, List<String> datas) {
        super(fm);
        this.mDatas = datas;
    }

    @Override
    public Fragment getItem(int position) {
        return  ImageFragment.newInstance(mDatas.get(position));
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }
}
