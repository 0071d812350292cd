package com.dorrivik.mptcstore.ui.order.groupbuy;

import android.content.Intent;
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
        waitFor(() -> rows(screen.mRecyclerView) == 10);
        scrollToBottom(screen.mScrollView);
        waitFor(() -> rows(screen.mRecyclerView) == 12);
        refresh(screen.mVpSwipeRefreshLayout);
        waitFor(() -> rows(screen.mRecyclerView) == 10);

        row(screen.mRecyclerView, 0).performClick();
        Intent detail = nextStarted(screen);
        assertEquals(GroupBuyOrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("TG20240601001", detail.getStringExtra("orderNo"));
        assertEquals(View.GONE, row(screen.mRecyclerView, 2).findViewById(R.id.tv_left).getVisibility());
        View reviewed = row(screen.mRecyclerView, 3);
        assertEquals("已评价", text(reviewed, R.id.tv_order_status));
        assertEquals("查看评价", text(reviewed, R.id.tv_left));
        reviewed.findViewById(R.id.tv_left).performClick();
        Intent review = nextStarted(screen);
        assertEquals(AppraiseDetailActivity.class.getName(), review.getComponent().getClassName());
        assertEquals("TG20240531002", review.getStringExtra("orderNo"));
    }
}
