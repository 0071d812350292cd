package com.dorrivik.mptcstore.ui.mine.wallet;

import android.support.v7.widget.RecyclerView;

import com.dorrivik.mptcstore.AppTestCase;
import com.dorrivik.mptcstore.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class TakeOutWaterActivityTest extends AppTestCase {

    @Test
    public void searchFindsTheOrderAndItsDetailShowsTheFigures() throws Exception {
        loginAs(SETTLED_PHONE);
        TakeOutWaterActivity water = launch(TakeOutWaterActivity.class);
        RecyclerView list = water.findViewById(R.id.mRecyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 5);
        type(water, R.id.et_search, "0531001");
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        row(list, 0).performClick();

        TakeOutWaterDetailActivity detail = launch(TakeOutWaterDetailActivity.class, nextStarted(water));
        assertEquals("外卖流水详情", text(detail, R.id.tv_title));
        assertEquals("WM20240531001", text(detail, R.id.tv_order_no));
        assertEquals("#4", text(detail, R.id.tv_order_num));
        assertEquals("33.00", text(detail, R.id.tv_price));
        assertEquals("平台配送", text(detail, R.id.tv_send_type));
        assertEquals("4.00", text(detail, R.id.tv_send_price));
        assertEquals("2.64", text(detail, R.id.tv_moneyRate));
        assertEquals("30.36", text(detail, R.id.tv_moneyClean));
    }
}
