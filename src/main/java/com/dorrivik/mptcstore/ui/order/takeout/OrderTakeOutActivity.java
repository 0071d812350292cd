/*
 * Shows take-out orders in five tabs. Each tab is a TakeOutOrderListFragment created with one
 * status code and paged by a ViewPager that is linked to the TabLayout. The starting tab comes
 * from the "page" intent extra, which defaults to 0. All setup happens in initViews, and initEvent
 * and initData do nothing.
 */
package com.dorrivik.mptcstore.ui.order.takeout;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dorrivik.mptcstore.R;
import com.dorrivik.mptcstore.adapter.CTPagerAdapter;
import com.dorrivik.mptcstore.base.CTBaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 外卖订单页面
 */
public class OrderTakeOutActivity extends CTBaseActivity {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.mTablayout)
    TabLayout mTablayout;
    @BindView(R.id.mViewPager)
    ViewPager mViewPager;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_take_out2;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        tvTitle.setText("外卖订单");
        // This is a zero-based tab index. For example, 3 opens the fourth tab.
        int page=getIntent().getIntExtra("page",0);
        List<String> titles = new ArrayList<>();
        titles.add("待接单");
        titles.add("已接单");
        titles.add("配送中");
        titles.add("已完成");
        titles.add("退款");

        // types[i] is passed to the fragment for tab i, so its order must match titles. The loop
        // runs to titles.size(), so titles must never be longer than types.
        int[] types = {1101, 1201, 1200, 1400, 1500};
        List<Fragment> fragments = new ArrayList<>();
        for (int i = 0; i < titles.size(); i++) {
            mTablayout.addTab(mTablayout.newTab().setText(titles.get(i)));
            fragments.add(TakeOutOrderListFragment.getInstance(types[i]));
        }

        // The fragments are passed in the same order as titles, so page i shows the list for
        // types[i].
        CTPagerAdapter pagerAdapter = new CTPagerAdapter(getSupportFragmentManager(),
                titles, fragments);
        mViewPager.setAdapter(pagerAdapter);
        //联动
        mTablayout.setupWithViewPager(mViewPager);
        // The tab is selected after the adapter is set, so the index refers to real pages.
        mViewPager.setCurrentItem(page);
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void initData() {

    }

    /**
     * Closes this screen.
     */
    @OnClick(R.id.tv_back)
    public void onViewClicked() {
        finish();
    }
}
