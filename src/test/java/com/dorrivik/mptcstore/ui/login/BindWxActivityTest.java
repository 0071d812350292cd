/*
 * Checks that binding a WeChat profile to a new phone both logs that phone in and links the WeChat
 * account to it. The first half fills BindWxActivity with the profile extras and an SMS code. The
 * second half clears the session and logs in by WeChat with the same profile, which must reach the
 * same screen without binding again.
 */
package com.dorrivik.mptcstore.ui.login;

import android.content.Intent;

import com.dorrivik.mptcstore.AppTestCase;
import com.dorrivik.mptcstore.R;
import com.dorrivik.mptcstore.base.UserUtils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class BindWxActivityTest extends AppTestCase {

    @Test
    public void bindingStoresTheLoginAndTheWeChatAccountThenLogsInDirectly() {
        String phone = "13800001000";
        Intent intent = new Intent(context(), BindWxActivity.class)
                .putExtra("openId", "wx-openid-new").putExtra("unionid", "wx-union-new")
                .putExtra("nickname", "小明").putExtra("headImg", "http://127.0.0.1/b.png");
        BindWxActivity screen = launch(BindWxActivity.class, intent);
        type(screen, R.id.et_phone, phone);
        // The SMS code is requested before it is read back from server.lastSmsCode below.
        assertEquals("发送成功", toastAfter(() -> click(screen, R.id.tv_getcode)));
        type(screen, R.id.et_code, server.lastSmsCode(phone));
        click(screen, R.id.tv_ok);
        started(screen, SettledActivity.class);
        assertEquals(1000, UserUtils.getSettleStatus(context()));

        // Clearing the stored user makes the second login depend only on the WeChat link created
        // above.
        UserUtils.clearUserInfo(context());
        asWeChat("wx-openid-new|wx-union-new|小明|http://127.0.0.1/b.png", () -> {
            LoginActivity login = launch(LoginActivity.class);
            click(login, R.id.tv_wechat);
            started(login, SettledActivity.class);
        });
        assertEquals(1000, UserUtils.getSettleStatus(context()));
    }
}
