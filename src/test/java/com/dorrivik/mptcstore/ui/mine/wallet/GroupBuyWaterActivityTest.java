package com.dorrivik.mptcstore.ui.mine.wallet;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dorrivik.mptcstore.AppTestCase;
import com.dorrivik.mptcstore.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class GroupBuyWaterActivityTest extends AppTestCase {

    @Test
    public void searchFindsTheTicketsAndTheDetailShowsTheirFigures() throws Exception {
        loginAs(SETTLED_PHONE);
        GroupBuyWaterActivity water = launch(GroupBuyWaterActivity.class);
        RecyclerView list = water.findViewById(R.id.mRecyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 9);
        type(water, R.id.et_search, "TG20240530");
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        View first = row(list, 0);
        assertEquals("860100000008", text(first, R.id.tv_qrcode_no));
        first.performClick();

        TakeOutWaterDetailActivity detail = launch(TakeOutWaterDetailActivity.class, nextStarted(water));
        assertEquals("团购流水详情", text(detail, R.id.tv_title));
        assertEquals("TG20240530002", text(detail, R.id.tv_order_no));
        assertEquals("860100000008", text(detail, R.id.tv_order_num));
        assertEquals("128.00", text(detail, R.id.tv_price));
        assertEquals("6.40", text(detail, R.id.tv_moneyRate));
        assertEquals("121.60", text(detail, R.id.tv_moneyClean));
        assertEquals(View.GONE, detail.findViewById(R.id.ll_delivery).getVisibility());
    }
}
