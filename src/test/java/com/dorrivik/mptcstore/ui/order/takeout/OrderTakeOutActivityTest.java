/*
 * Walks the take-out order list opened from the after-sale entry of run type 1101's orders tab.
 * The screen starts on tab index 4. Each of the five status tabs is then selected in turn and must
 * list its expected number of orders, each with a status from that tab's set. The loop ends on the
 * refund tab, whose first order is then approved.
 */
package com.dorrivik.mptcstore.ui.order.takeout;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dorrivik.mptcstore.AppTestCase;
import com.dorrivik.mptcstore.R;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class OrderTakeOutActivityTest extends AppTestCase {

    @Test
    public void eachStatusTabListsItsOrders() throws Exception {
        Fragment orders = ordersTab(1101);
        orders.getView().findViewById(R.id.tv_after_order).performClick();
        OrderTakeOutActivity screen = opened(orders.getActivity(), OrderTakeOutActivity.class);
        ViewPager pager = screen.findViewById(R.id.mViewPager);
        TabLayout tabs = screen.findViewById(R.id.mTablayout);
        // The after-sale entry must land on the fifth tab, index 4, which is the refund tab.
        assertEquals(4, pager.getCurrentItem());

        String[] titles = {"待接单", "已接单", "配送中", "已完成", "退款"};
        int[] counts = {3, 2, 2, 5, 4};
        // One group of statuses per tab, in tab order: for example, the delivering tab accepts
        // either the merchant-delivering or the rider-delivering status.
        List<List<String>> statuses = Arrays.asList(Arrays.asList("待接单"), Arrays.asList("已接单"),
                Arrays.asList("商家配送中", "骑手配送中"), Arrays.asList("已送达", "已完成", "已评价"),
                Arrays.asList("退款中", "已退款", "已拒绝退款"));
        RecyclerView list = null;
        for (int i = 0; i < 5; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
            tabs.getTabAt(i).select();
            Fragment tab = ((FragmentPagerAdapter) pager.getAdapter()).getItem(i);
            // A tab's view may not exist right after selection, so the test waits for it before
            // looking up the list.
            waitFor(() -> tab.getView() != null);
            list = tab.getView().findViewById(R.id.mRecyclerView);
            int count = counts[i];
            // An effectively final copy is needed because the lambda cannot capture the reassigned
            // list variable.
            RecyclerView shown = list;
            waitFor(() -> rows(shown) == count);
            for (int j = 0; j < count; j++) {
                assertTrue(statuses.get(i).contains(text(row(list, j), R.id.tv_order_status)));
            }
        }

        // the refund tab has the recent list's actions and reloads after one
        View refund = row(list, 0);
        assertEquals("确认退款", text(refund, R.id.tv_right));
        assertEquals("已同意退款", toastAfter(() -> refund.findViewById(R.id.tv_right).performClick()));
        RecyclerView refunds = list;
        // The approval makes the list reload: it still holds four rows, and the first one now
        // reads refunded.
        waitFor(() -> rows(refunds) == 4 && "已退款".equals(text(row(refunds, 0), R.id.tv_order_status)));
    }
}
