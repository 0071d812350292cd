/*
 * Robolectric tests of the orders tab opened with code 1301, which lists take-out (WM) and
 * group-buy (TG) orders together and shows a badge with the number of waiting orders. The first
 * test pages the list, checks that reaching the bottom twice loads the second page once, opens
 * both kinds of detail screen and clears the badge. The second test checks that each refund
 * refusal gets a fresh reason popup. Both drive the screen through AppTestCase helpers against the
 * test backend.
 */
package com.dorrivik.mptcstore.ui.mian;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ScrollView;

import com.dorrivik.mptcstore.AppTestCase;
import com.dorrivik.mptcstore.R;
import com.dorrivik.mptcstore.http.RetrofitFactory;
import com.dorrivik.mptcstore.ui.order.groupbuy.GroupBuyOrderDetailActivity;
import com.dorrivik.mptcstore.ui.order.takeout.TakeOutOrderDetailActivity;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class OrderFragmentTest extends AppTestCase {

    @Test
    public void recentOrdersPageRefreshAndOpen() throws Exception {
        Fragment orders = ordersTab(1301);
        View tab = orders.getView();
        // Paging starts only once the badge shows 3, so the count request has been answered and
        // cannot interleave with the page requests.
        waitFor(() -> "3".equals(text(tab, R.id.tv_clicle)));
        RecyclerView list = pages(tab, 10, 20, 28);

        // the bottom is reached again while the next page is on its way: that page comes once
        ScrollView scroll = tab.findViewById(R.id.mScrollView);
        scrollToBottom(scroll);
        // Scrolling up one pixel and back makes the bottom count as reached a second time while
        // the second page may still be loading.
        scroll.scrollBy(0, -1);
        scroll.scrollBy(0, 1);
        waitFor(() -> rows(list) >= 20);
        // The sleep and idle leave time for a second page request to land; exactly 20 rows means
        // it was appended once, not twice.
        Thread.sleep(200);
        idle();
        assertEquals(20, rows(list));

        // Row 0 is a take-out order and row 7 a group-buy order, so each click must start its own
        // detail activity with the order number as an extra.
        row(list, 0).performClick();
        assertEquals("WM20240601001", started(orders.getActivity(), TakeOutOrderDetailActivity.class).getStringExtra("orderNo"));
        row(list, 7).performClick();
        assertEquals("TG20240601001", started(orders.getActivity(), GroupBuyOrderDetailActivity.class).getStringExtra("orderNo"));

        // the three waiting orders are accepted elsewhere: back on the tab, the badge goes
        for (String orderNo : new String[]{"WM20240601001", "WM20240601002", "WM20240601003"}) {
            // Status 1201 is sent straight through the API, outside the screen, so only a fresh
            // count can clear the badge.
            assertTrue(RetrofitFactory.getInstance(context()).statusOperate(orderNo, 1201).execute().body().success);
        }
        launched.pause().resume();
        waitFor(() -> tab.findViewById(R.id.tv_clicle).getVisibility() == View.GONE);
    }

    @Test
    public void aSecondRefusalAsksForItsOwnReason() throws Exception {
        Fragment orders = ordersTab(1301);
        View tab = orders.getView();
        RecyclerView list = tab.findViewById(R.id.mRecyclerView);
        // The refund rows WM20240530002 and WM20240530003 are on the second page, so both pages
        // are loaded first.
        waitFor(() -> rows(list) == 10);
        scrollToBottom(tab.findViewById(R.id.mScrollView));
        waitFor(() -> rows(list) == 20);
        rowOf(list, "WM20240530002").findViewById(R.id.tv_left).performClick();
        // The popup is a private field read by reflection; it stays null until the first refusal
        // builds it.
        waitFor(() -> ReflectionHelpers.getField(orders, "popupwindow") != null);
        View first = popup(orders, "popupwindow");
        row(first.findViewById(R.id.mRecyclerView), 1).performClick();
        assertEquals("已拒绝退款", toastAfter(() -> first.findViewById(R.id.tv_ok).performClick()));

        rowOf(list, "WM20240530003").findViewById(R.id.tv_left).performClick();
        // The second refusal must build a new popup rather than reuse the first one, whose reason
        // is already ticked.
        waitFor(() -> popup(orders, "popupwindow") != first);
        server.reset(); // a refusal sent now is answered 登录体验更多功能
        // The prompt for a reason proves the new popup starts with nothing ticked and sends no
        // request at all.
        assertEquals("请选择拒绝原因", toastAfter(() -> popup(orders, "popupwindow").findViewById(R.id.tv_ok).performClick()));
    }
}
