/*
 * Shares one search-and-open routine between the takeout and group-buy record screens, then checks
 * the figures each detail screen shows. searched waits for the full list, types the key in two
 * steps, waits for the filtered count and opens the first row. A last test checks that reaching
 * the bottom after the only page does not load another page.
 */
package com.dorrivik.mptcstore.ui.mine.wallet;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dorrivik.mptcstore.AppTestCase;
import com.dorrivik.mptcstore.R;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;

/** The money records of TakeOutWaterActivity and GroupBuyWaterActivity, their search and their detail. */
public class TakeOutWaterDetailActivityTest extends AppTestCase {

    /** Opens the records screen, searches the key, checks the counts and the first row, and opens it. */
    private static TakeOutWaterDetailActivity searched(Class<? extends Activity> type, String key, int all, int found,
                                                       int rowId, String rowText) throws Exception {
        loginAs(SETTLED_PHONE);
        Activity water = launch(type);
        RecyclerView list = water.findViewById(R.id.mRecyclerView);
        waitFor(() -> rows(list) == all);
        // Typed quickly: the reply to the key's last but one keystroke comes after the last one.
        type(water, R.id.et_search, key.substring(0, key.length() - 1));
        type(water, R.id.et_search, key);
        // The pause gives the late answer for the shorter key time to arrive; the expected count
        // belongs to the full key, so the screen must ignore the stale answer.
        Thread.sleep(300);
        waitFor(() -> rows(list) == found);
        View first = row(list, 0);
        assertEquals(rowText, text(first, rowId));
        first.performClick();
        return opened(water, TakeOutWaterDetailActivity.class);
    }

    @Test
    public void takeOutSearchFindsTheOrderAndItsDetailShowsTheFigures() throws Exception {
        // "0531001" matches one of the five takeout orders.
        TakeOutWaterDetailActivity detail = searched(TakeOutWaterActivity.class, "0531001", 5, 1,
                R.id.tv_order_no, "WM20240531001");
        assertEquals("外卖流水详情", text(detail, R.id.tv_title));
        assertEquals("WM20240531001", text(detail, R.id.tv_order_no));
        assertEquals("#4", text(detail, R.id.tv_order_num));
        assertEquals("33.00", text(detail, R.id.tv_price));
        assertEquals("平台配送", text(detail, R.id.tv_send_type));
        assertEquals("4.00", text(detail, R.id.tv_send_price));
        // Worked figures: 2.64 is 8 percent of 33.00, and 33.00 minus 2.64 leaves 30.36; the 4.00
        // delivery fee is shown on its own line.
        assertEquals("2.64", text(detail, R.id.tv_moneyRate));
        assertEquals("30.36", text(detail, R.id.tv_moneyClean));
    }

    @Test
    public void groupBuySearchFindsTheTicketsAndTheDetailShowsTheirFigures() throws Exception {
        // The key matches two of the nine records; the first row's ticket number is checked and
        // that row is opened.
        TakeOutWaterDetailActivity detail = searched(GroupBuyWaterActivity.class, "TG20240530", 9, 2,
                R.id.tv_qrcode_no, "860100000008");
        assertEquals("团购流水详情", text(detail, R.id.tv_title));
        assertEquals("TG20240530002", text(detail, R.id.tv_order_no));
        assertEquals("860100000008", text(detail, R.id.tv_order_num));
        assertEquals("128.00", text(detail, R.id.tv_price));
        // 6.40 is 5 percent of 128.00, and 128.00 minus 6.40 leaves 121.60; a group-buy detail
        // hides the delivery row.
        assertEquals("6.40", text(detail, R.id.tv_moneyRate));
        assertEquals("121.60", text(detail, R.id.tv_moneyClean));
        assertEquals(View.GONE, detail.findViewById(R.id.ll_delivery).getVisibility());
    }

    @Test
    public void theBottomPastTheLastPageAsksForNoFurtherPage() throws Exception {
        loginAs(SETTLED_PHONE);
        GroupBuyWaterActivity water = launch(GroupBuyWaterActivity.class);
        waitFor(() -> rows(water.mRecyclerView) == 9);
        scrollToBottom(water.mScrollView);
        // Scrolling up one pixel and back down reaches the bottom a second time; after both bottom
        // hits pageNo must still be 1.
        water.mScrollView.scrollBy(0, -1);
        water.mScrollView.scrollBy(0, 1);
        // The sleep and the idle let any extra page request run before pageNo is read.
        Thread.sleep(300);
        idle();
        assertEquals(1, (int) ReflectionHelpers.getField(water, "pageNo"));
    }
}
