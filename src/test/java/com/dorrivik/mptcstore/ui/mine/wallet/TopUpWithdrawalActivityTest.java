/*
 * Checks the wallet history screen's three states against the seeded server after logging in as
 * the settled account. The default view lists four rows. The recharge tab lists two rows and the
 * withdrawal tab lists two. Each tab refills the same RecyclerView.
 */
package com.dorrivik.mptcstore.ui.mine.wallet;

import android.support.v7.widget.RecyclerView;

import com.dorrivik.mptcstore.AppTestCase;
import com.dorrivik.mptcstore.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class TopUpWithdrawalActivityTest extends AppTestCase {

    @Test
    public void tabsShowAllRechargesOrWithdrawals() throws Exception {
        loginAs(SETTLED_PHONE);
        TopUpWithdrawalActivity history = launch(TopUpWithdrawalActivity.class);
        RecyclerView list = history.findViewById(R.id.mRecyclerView);
        // Every step reuses one list, so the test waits for the expected row count before reading
        // any row. Reading at once could see the previous tab's rows.
        waitFor(() -> rows(list) == 4);
        assertEquals("TX202405280001", text(row(list, 0), R.id.tv_order_no));

        click(history, R.id.ll_recharge);
        waitFor(() -> rows(list) == 2);
        assertEquals("CZ202405200001", text(row(list, 1), R.id.tv_order_no));
        // Recharge rows label their amount as a recharge amount, unlike withdrawal rows.
        assertEquals("充值金额：", text(row(list, 1), R.id.tv_price_title));

        click(history, R.id.ll_withdraw);
        waitFor(() -> rows(list) == 2);
        // The first withdrawal row is one that failed and whose money was returned.
        assertEquals("提现失败，已退回", text(row(list, 0), R.id.tv_status));
        assertEquals("TX202405220001", text(row(list, 1), R.id.tv_order_no));
    }
}
