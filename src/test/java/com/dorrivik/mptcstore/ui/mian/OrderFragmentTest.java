package com.dorrivik.mptcstore.ui.mian;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ScrollView;

import com.dorrivik.mptcstore.AppTestCase;
import com.dorrivik.mptcstore.R;
import com.dorrivik.mptcstore.ui.order.groupbuy.GroupBuyOrderDetailActivity;
import com.dorrivik.mptcstore.ui.order.takeout.TakeOutOrderDetailActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class OrderFragmentTest extends AppTestCase {

    @Test
    public void recentOrdersPageRefreshAndOpen() throws Exception {
        Fragment orders = MainActivityTest.ordersTab(1301);
        View tab = orders.getView();
        RecyclerView list = tab.findViewById(R.id.mRecyclerView);
        ScrollView scroll = tab.findViewById(R.id.mScrollView);
        waitFor(() -> rows(list) == 10 && "3".equals(text(tab, R.id.tv_clicle)));
        scrollToBottom(scroll);
        waitFor(() -> rows(list) == 20);
        scrollToBottom(scroll);
        waitFor(() -> rows(list) == 28);
        refresh((SwipeRefreshLayout) tab.findViewById(R.id.mVpSwipeRefreshLayout));
        waitFor(() -> rows(list) == 10);

        row(list, 0).performClick();
        Intent takeOut = nextStarted(orders.getActivity());
        assertEquals(TakeOutOrderDetailActivity.class.getName(), takeOut.getComponent().getClassName());
        assertEquals("WM20240601001", takeOut.getStringExtra("orderNo"));
        row(list, 7).performClick();
        Intent groupBuy = nextStarted(orders.getActivity());
        assertEquals(GroupBuyOrderDetailActivity.class.getName(), groupBuy.getComponent().getClassName());
        assertEquals("TG20240601001", groupBuy.getStringExtra("orderNo"));
    }
}
