/*
 * Tests the account binding page. WeChat is bound in place with an SMS code typed into a dialog,
 * while Alipay and a bank card each open their own screen, whose result is handed back. After each
 * binding the page must show the new account. bindThrough is the shared final step for the two
 * screens.
 */
package com.dorrivik.mptcstore.ui.mine.wallet;

import android.app.Activity;
import android.widget.ListView;

import com.dorrivik.mptcstore.AppTestCase;
import com.dorrivik.mptcstore.R;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.junit.Assert.assertEquals;

public class BindAccountActivityTest extends AppTestCase {

    /** Confirms a bind screen opened by the account page and hands its result back. */
    private static void bindThrough(BindAccountActivity accounts, Activity screen) {
        // returnResult runs only after the screen finishes, so the page receives the result the
        // screen set on success.
        assertEquals("绑定成功", toastAfter(() -> click(screen, R.id.tv_ok)));
        waitFor(screen::isFinishing);
        returnResult(accounts, screen);
    }

    @Test
    public void bindsWeChatAlipayAndBankCard() throws Exception {
        loginAs(SETTLED_PHONE);
        BindAccountActivity accounts = launch(BindAccountActivity.class);
        // The seeded Alipay account and name are shown joined with no separator; waiting on that
        // text makes sure the page has loaded.
        waitFor(() -> text(accounts, R.id.tv_alipay).equals("13800001401张城南"));

        // The WeChat step runs inside asWeChat with its bar-separated reply, and tapping the row
        // must lead to a code being sent.
        asWeChat("wx-pay-1401|wx-union-1401|城南小馆|",
                () -> assertEquals("验证码发送成功", toastAfter(() -> click(accounts, R.id.tv_wechat))));
        // The code is read from the server for the owner's phone and typed into the dialog, which
        // binds straight away.
        assertEquals("绑定成功", toastAfter(() -> fillDialog(R.id.et_msg, server.lastSmsCode(SETTLED_PHONE))));
        assertEquals("已绑定", text(accounts, R.id.tv_wechat));

        click(accounts, R.id.tv_alipay);
        BindAlipayActivity alipay = opened(accounts, BindAlipayActivity.class);
        // Confirming before the account is typed is refused.
        assertEquals("请输入支付宝账号", toastAfter(() -> click(alipay, R.id.tv_ok)));
        assertEquals("获取成功", toastAfter(() -> click(alipay, R.id.tv_getcode)));
        type(alipay, R.id.et_account, "zcn@mail.example");
        type(alipay, R.id.et_realy_name, "张城南");
        type(alipay, R.id.et_code, server.lastSmsCode(SETTLED_PHONE));
        bindThrough(accounts, alipay);
        waitFor(() -> text(accounts, R.id.tv_alipay).equals("zcn@mail.example张城南"));

        click(accounts, R.id.tv_bank);
        BindBankCardActivity card = opened(accounts, BindBankCardActivity.class);
        // The bank list field must be filled before the popup is opened, or the popup would have
        // no rows.
        waitFor(() -> !((List<?>) ReflectionHelpers.getField(card, "bankList")).isEmpty());
        click(card, R.id.tv_bank);
        ListView banks = popup(card, "popupwindow").findViewById(R.id.mListView);
        // getView builds the row at position 4 from the adapter and clicks it; the fifth bank is
        // then expected in the bank field.
        banks.getAdapter().getView(4, null, banks).performClick();
        assertEquals("招商银行", text(card, R.id.tv_bank));
        type(card, R.id.et_name, "张城南");
        type(card, R.id.et_card_num, "6225880012345678");
        assertEquals("获取成功", toastAfter(() -> click(card, R.id.tv_getcode)));
        type(card, R.id.et_code, server.lastSmsCode(SETTLED_PHONE));
        bindThrough(accounts, card);
        // The page shows the card number at the end of the bank text.
        waitFor(() -> text(accounts, R.id.tv_bank).endsWith("6225880012345678"));
    }
}
