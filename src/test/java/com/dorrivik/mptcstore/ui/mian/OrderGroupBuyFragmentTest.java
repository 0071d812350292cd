/*
 * Robolectric test of the group-buy orders tab, opened with code 1201. It loads both pages, checks
 * how a row is shown and opens its detail screen. There it checks the ticket codes, the goods, the
 * notes, the order fields and the hidden action button.
 */
package com.dorrivik.mptcstore.ui.mian;

import android.graphics.Paint;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dorrivik.mptcstore.AppTestCase;
import com.dorrivik.mptcstore.R;
import com.dorrivik.mptcstore.ui.order.groupbuy.GroupBuyOrderDetailActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class OrderGroupBuyFragmentTest extends AppTestCase {

    @Test
    public void ordersPageRefreshAndOpenTheirDetail() throws Exception {
        Fragment orders = ordersTab(1201);
        // The test data gives a full first page of 10 and a second page with the remaining 2 rows.
        RecyclerView list = pages(orders.getView(), 10, 12);

        // Row 1 holds order TG20240601002, which has one used and one unused ticket.
        View second = row(list, 1);
        assertTrue(text(second, R.id.tv_shop_name).startsWith("团购订单"));
        assertEquals("四人欢聚套餐 x2", text(second, R.id.tv_commodity));
        assertEquals("总价：￥256.00", text(second, R.id.tv_price));
        second.performClick();
        GroupBuyOrderDetailActivity detail = opened(orders.getActivity(), GroupBuyOrderDetailActivity.class);
        assertEquals("TG20240601002", detail.getIntent().getStringExtra("orderNo"));
        RecyclerView tickets = detail.findViewById(R.id.mRecyclerView);
        waitFor(() -> rows(tickets) == 2);
        TextView used = row(tickets, 0).findViewById(R.id.tv_code);
        TextView unused = row(tickets, 1).findViewById(R.id.tv_code);
        assertEquals("860100000002", used.getText().toString());
        // A used ticket code is drawn struck through; an unused one has the strike-through flag
        // cleared.
        assertTrue((used.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("860100000003", unused.getText().toString());
        assertEquals(0, unused.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
        // The goods list is mRecyclerView2 and the notes list is mRecyclerView3; each line joins
        // the shown fields with spaces so one assertion covers them all.
        View goods = row(detail.findViewById(R.id.mRecyclerView2), 0);
        assertEquals("四人欢聚套餐 x2 ￥256.00", text(goods, R.id.tv_name) + " " + text(goods, R.id.tv_num)
                + " " + text(goods, R.id.tv_price));
        assertEquals("· 仅限堂食", text(row(detail.findViewById(R.id.mRecyclerView3), 0), R.id.tv_name));
        assertEquals("TG20240601002 2024-06-01 09:15 支付宝 待使用", text(detail, R.id.tv_order_no) + " "
                + text(detail, R.id.tv_order_time) + " " + text(detail, R.id.tv_pay_type) + " "
                + text(detail, R.id.tv_order_status));
        // For an order in status 待使用 the detail screen shows no action button.
        assertEquals(View.GONE, detail.findViewById(R.id.tv_btn).getVisibility());
    }
}
