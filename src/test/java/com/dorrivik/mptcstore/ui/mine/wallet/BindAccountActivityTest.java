package com.dorrivik.mptcstore.ui.mine.wallet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrivik.core.widget.UploadPopupwindow;
import com.dorrivik.mptcstore.AppTestCase;
import com.dorrivik.mptcstore.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class BindAccountActivityTest extends AppTestCase {

    /** Confirms a bind screen opened by the account page and hands its result back. */
    private static void bindThrough(BindAccountActivity accounts, Intent opened, Activity screen) {
        assertEquals("绑定成功", toastAfter(() -> click(screen, R.id.tv_ok)));
        waitFor(screen::isFinishing);
        shadowOf(accounts).receiveResult(opened, shadowOf(screen).getResultCode(), null);
    }

    @Test
    public void bindsWeChatAlipayAndBankCard() throws Exception {
        loginAs(SETTLED_PHONE);
        BindAccountActivity accounts = launch(BindAccountActivity.class);
        waitFor(() -> text(accounts, R.id.tv_alipay).equals("13800001401张城南"));

        System.setProperty("wechat.account", "wx-pay-1401|wx-union-1401|城南小馆|");
        try {
            assertEquals("验证码发送成功", toastAfter(() -> click(accounts, R.id.tv_wechat)));
        } finally {
            System.clearProperty("wechat.account");
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.et_msg)).setText(server.lastSmsCode(SETTLED_PHONE));
        assertEquals("绑定成功", toastAfter(() -> dialog.findViewById(R.id.tv_ok).performClick()));
        assertEquals("已绑定", text(accounts, R.id.tv_wechat));

        click(accounts, R.id.tv_alipay);
        Intent opened = nextStarted(accounts);
        BindAlipayActivity alipay = launch(BindAlipayActivity.class, opened);
        assertEquals("获取成功", toastAfter(() -> click(alipay, R.id.tv_getcode)));
        type(alipay, R.id.et_account, "zcn@mail.example");
        type(alipay, R.id.et_realy_name, "张城南");
        type(alipay, R.id.et_code, server.lastSmsCode(SETTLED_PHONE));
        bindThrough(accounts, opened, alipay);
        waitFor(() -> text(accounts, R.id.tv_alipay).equals("zcn@mail.example张城南"));

        click(accounts, R.id.tv_bank);
        opened = nextStarted(accounts);
        BindBankCardActivity card = launch(BindBankCardActivity.class, opened);
        waitFor(() -> !((List<?>) ReflectionHelpers.getField(card, "bankList")).isEmpty());
        click(card, R.id.tv_bank);
        UploadPopupwindow popup = ReflectionHelpers.getField(card, "popupwindow");
        ListView banks = popup.getContentView().findViewById(R.id.mListView);
        banks.getAdapter().getView(4, null, banks).performClick();
        assertEquals("招商银行", text(card, R.id.tv_bank));
        type(card, R.id.et_name, "张城南");
        type(card, R.id.et_card_num, "6225880012345678");
        assertEquals("获取成功", toastAfter(() -> click(card, R.id.tv_getcode)));
        type(card, R.id.et_code, server.lastSmsCode(SETTLED_PHONE));
        bindThrough(accounts, opened, card);
        waitFor(() -> text(accounts, R.id.tv_bank).endsWith("6225880012345678"));
    }
}
