/*
 * Checks the group-buy order list: after login the screen is titled for group-buy orders and
 * pages() loads the list. A row tap starts the order detail, and the left action of a reviewed
 * order starts the review screen, each with its order number in the orderNo extra.
 */
package com.dorrivik.mptcstore.ui.order.groupbuy;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dorrivik.mptcstore.AppTestCase;
import com.dorrivik.mptcstore.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class MoreOrderActivityTest extends AppTestCase {

    @Test
    public void ordersPageRefreshAndOpenADetailAndAReview() throws Exception {
        loginAs(SETTLED_PHONE);
        MoreOrderActivity screen = launch(MoreOrderActivity.class);
        assertEquals("团购订单", text(screen, R.id.tv_title));
        RecyclerView list = pages(screen.getWindow().getDecorView(), 10, 12);

        row(list, 0).performClick();
        assertEquals("TG20240601001", started(screen, GroupBuyOrderDetailActivity.class).getStringExtra("orderNo"));
        // The third row has no left action, unlike the reviewed fourth row, whose left action
        // opens the review.
        assertEquals(View.GONE, row(list, 2).findViewById(R.id.tv_left).getVisibility());
        View reviewed = row(list, 3);
        assertEquals("已评价", text(reviewed, R.id.tv_order_status));
        assertEquals("查看评价", text(reviewed, R.id.tv_left));
        reviewed.findViewById(R.id.tv_left).performClick();
        assertEquals("TG20240531002", started(screen, AppraiseDetailActivity.class).getStringExtra("orderNo"));
    }
}
