/*
 * Drives the wallet main screen against the seeded backend. After login, the load fills the
 * balance, the withdrawable amount and the monthly withdrawal summary, and shows the entries for
 * the run type given in the intent. A load made before any login ends with the empty view in error
 * mode, and tapping that view retries once a login exists.
 */
package com.dorrivik.mptcstore.ui.mine.wallet;

import android.content.Intent;
import android.view.View;

import com.dorrivik.core.widget.EmptyView;
import com.dorrivik.mptcstore.AppTestCase;
import com.dorrivik.mptcstore.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class WalletMainActivityTest extends AppTestCase {

    @Test
    public void showsFiguresAndTheEntriesOfTheRunType() throws Exception {
        loginAs(SETTLED_PHONE);
        WalletMainActivity wallet = launch(WalletMainActivity.class,
                new Intent(context(), WalletMainActivity.class).putExtra("runType", 1101));
        // The empty view going away marks a finished load, so the figures are read only after it.
        waitFor(() -> wallet.findViewById(R.id.mEmptyView).getVisibility() == View.GONE);
        assertEquals("1280.5", text(wallet, R.id.tv_balance));
        assertEquals("980.5", text(wallet, R.id.tv_freeMoney));
        assertEquals("本月累计提现0笔,金额0.00元", text(wallet, R.id.tv_countStr));
        // Run type 1101 must show the take-out entry and hide the group-buy one.
        assertEquals(View.VISIBLE, wallet.findViewById(R.id.ll_takeout).getVisibility());
        assertEquals(View.GONE, wallet.findViewById(R.id.ll_groupbuy).getVisibility());
    }

    @Test
    public void emptyViewRetriesAFailedLoad() throws Exception {
        // Launched before any login, so the first load is expected to fail and leave the empty
        // view in error mode with its retry text.
        WalletMainActivity wallet = launch(WalletMainActivity.class);
        EmptyView empty = wallet.findViewById(R.id.mEmptyView);
        waitFor(() -> empty.getCurrentMode() == EmptyView.MODE_ERROR);
        assertEquals("获取数据失败，请点击重试", empty.getmText().getText().toString());
        loginAs(SETTLED_PHONE);
        // The tap on the error view reloads the data, which now succeeds because the login
        // happened first.
        click(wallet, R.id.mEmptyView);
        waitFor(() -> empty.getVisibility() == View.GONE);
        assertEquals("1280.5", text(wallet, R.id.tv_balance));
    }
}
