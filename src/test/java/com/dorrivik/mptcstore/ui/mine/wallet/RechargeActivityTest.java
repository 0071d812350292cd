/*
 * Checks that a recharge whose payment does not complete, by WeChat or by Alipay, leaves the
 * screen open, sets no OK result and keeps the wallet balance at 1280.5.
 */
package com.dorrivik.mptcstore.ui.mine.wallet;

import android.app.Activity;
import android.view.View;

import com.dorrivik.mptcstore.AppTestCase;
import com.dorrivik.mptcstore.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class RechargeActivityTest extends AppTestCase {

    @Test
    public void unpaidRechargeKeepsTheBalanceAndReturnsNoResult() throws Exception {
        loginAs(SETTLED_PHONE);
        WalletMainActivity wallet = launch(WalletMainActivity.class);
        click(wallet, R.id.tv_recharge);
        RechargeActivity recharge = opened(wallet, RechargeActivity.class);
        type(recharge, R.id.et_money, "50");
        // Each way is selected and paid in turn with the same amount of 50, and each must report
        // the payment as not completed.
        for (int way : new int[]{R.id.rb_wechat, R.id.rb_alipay}) {
            click(recharge, way);
            assertEquals("支付未完成", toastAfter(() -> click(recharge, R.id.tv_pay)));
        }
        assertFalse(recharge.isFinishing());
        // RESULT_CANCELED is what an activity reports when no result was set, so this checks that
        // the failed payments set no OK result.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(recharge).getResultCode());
        WalletMainActivity again = launch(WalletMainActivity.class);
        waitFor(() -> again.findViewById(R.id.mEmptyView).getVisibility() == View.GONE);
        assertEquals("1280.5", text(again, R.id.tv_balance));
    }
}
