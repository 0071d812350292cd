/*
 * Tests withdrawing from the wallet. open logs in, waits for the free balance, opens the withdraw
 * screen and checks the suggested bound Alipay account. One test withdraws everything and checks
 * the wallet figures and the history row, and the other asks for more than is free and expects the
 * server's message.
 */
package com.dorrivik.mptcstore.ui.mine.wallet;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dorrivik.mptcstore.AppTestCase;
import com.dorrivik.mptcstore.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class DepositWithdrawActivityTest extends AppTestCase {

    private DepositWithdrawActivity open() throws Exception {
        loginAs(SETTLED_PHONE);
        WalletMainActivity wallet = launch(WalletMainActivity.class);
        waitFor(() -> text(wallet, R.id.tv_freeMoney).equals("980.5"));
        click(wallet, R.id.tv_withdraw);
        DepositWithdrawActivity withdraw = opened(wallet, DepositWithdrawActivity.class);
        // deal_way suggests the bound Alipay account
        waitFor(() -> text(withdraw, R.id.tv_num).equals("13800001401"));
        assertEquals("张城南", text(withdraw, R.id.tv_name));
        return withdraw;
    }

    /**
     * Opens the payout-way popup and clicks the given way inside it.
     */
    private static void choose(DepositWithdrawActivity withdraw, int way) {
        click(withdraw, R.id.ll_info);
        click(popup(withdraw, "popupwindow"), way);
    }

    @Test
    public void withdrawAllShowsInWalletAndHistory() throws Exception {
        DepositWithdrawActivity withdraw = open();
        // Choosing WeChat starts the bind page instead of selecting it; Alipay is chosen next.
        choose(withdraw, R.id.tv_wechat);
        started(withdraw, BindAccountActivity.class);
        choose(withdraw, R.id.tv_alipay);
        // The all button fills in the whole free amount, 980.5.
        click(withdraw, R.id.tv_all);
        assertEquals("980.5", text(withdraw, R.id.et_money));
        assertEquals("提现申请已提交，预计1-3个工作日到账", toastAfter(() -> click(withdraw, R.id.tv_recharge)));

        WalletMainActivity wallet = launch(WalletMainActivity.class);
        waitFor(() -> wallet.findViewById(R.id.mEmptyView).getVisibility() == View.GONE);
        // Withdrawing the free 980.5 leaves a balance of 300.0 and nothing free; the monthly count
        // shows the amount with two decimals.
        assertEquals("300.0", text(wallet, R.id.tv_balance));
        assertEquals("0.0", text(wallet, R.id.tv_freeMoney));
        assertEquals("本月累计提现1笔,金额980.50元", text(wallet, R.id.tv_countStr));
        click(wallet, R.id.ll_recharge);
        TopUpWithdrawalActivity history = opened(wallet, TopUpWithdrawalActivity.class);
        // The new withdrawal is the first history row and is still under review.
        View first = row((RecyclerView) history.findViewById(R.id.mRecyclerView), 0);
        assertEquals("提现", text(first, R.id.tv_financeType));
        assertEquals("980.50", text(first, R.id.tv_price));
        assertEquals("审核中", text(first, R.id.tv_status));
    }

    @Test
    public void tooLargeAmountShowsTheServerInfo() throws Exception {
        DepositWithdrawActivity withdraw = open();
        type(withdraw, R.id.et_money, "5000");
        // 5000 passes the local checks; the refusal text comes from the server and states the free
        // amount with two decimals.
        assertEquals("可提现余额不足，最多可提现980.50元", toastAfter(() -> click(withdraw, R.id.tv_recharge)));
        assertFalse(withdraw.isFinishing());
    }
}
