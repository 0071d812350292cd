/*
 * Covers how LoginActivity and PhoneLoginActivity decide where a user goes. A password login
 * routes by the account's settle status, a stored session skips the form, and a WeChat login
 * either opens the main screen or hands the WeChat profile to BindWxActivity. The helper routes
 * both asserts the chosen screen and launches it with the login's Intent, so a route whose extras
 * the next screen cannot read fails here. The last two tests cover refused input.
 */
package com.dorrivik.mptcstore.ui.login;

import android.app.Activity;
import android.content.Intent;

import com.dorrivik.core.utils.SPUtils;
import com.dorrivik.mptcstore.AppTestCase;
import com.dorrivik.mptcstore.R;
import com.dorrivik.mptcstore.base.UserUtils;
import com.dorrivik.mptcstore.ui.mian.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class LoginActivityTest extends AppTestCase {

    /** Logs in with the seed password; the screen it opens must open without throwing. */
    private static Intent routes(String phone, Class<? extends Activity> screen) {
        Intent next = started(logIn(phone, PASSWORD), screen);
        launch(screen, next);
        return next;
    }

    @Test
    public void passwordLoginRoutesBySettleStatus() {
        // Each seed phone leads to a fixed screen: the one ending 1000 to the form, 1201 and 1301
        // to the status screen, and SETTLED_PHONE to MainActivity.
        routes("13800001000", SettledActivity.class);
        routes("13800001201", SettledStatusActivity.class);
        // 1301 is not routed by the login answer: the settled info decides
        assertNotNull(routes("13800001301", SettledStatusActivity.class).getSerializableExtra("settledStatus"));
        routes(SETTLED_PHONE, MainActivity.class);
        // After the last login the stored session belongs to SETTLED_PHONE, whose settle status is
        // 1401.
        assertTrue(UserUtils.getUserToken(context()).length() > 0);
        assertEquals(1401, UserUtils.getSettleStatus(context()));
        // the phone is remembered, the password is not stored
        assertEquals(SETTLED_PHONE, UserUtils.getUserPhone(context()));
        assertFalse(SPUtils.getSp(context()).contains("PASSWORD"));
    }

    @Test
    public void storedSettledSessionResumesInMainActivity() throws Exception {
        loginAs(SETTLED_PHONE);
        LoginActivity login = launch(LoginActivity.class);
        started(login, MainActivity.class);
        // The login screen finishes itself, so Back does not return to it.
        assertTrue(login.isFinishing());
    }

    @Test
    public void weChatLoginRoutesBoundAndSendsUnboundToBinding() {
        // The string carries openId, unionid, nickname and head image separated by '|', in the
        // same order as the extras checked in the second block.
        asWeChat("wx-openid-1401|wx-union-1401|城南小馆|http://127.0.0.1/a.png", () -> {
            LoginActivity login = launch(LoginActivity.class);
            click(login, R.id.tv_wechat);
            started(login, MainActivity.class);
            assertEquals(1401, UserUtils.getSettleStatus(context()));
        });
        asWeChat("wx-openid-new|wx-union-new|小明|http://127.0.0.1/b.png", () -> {
            PhoneLoginActivity phoneLogin = launch(PhoneLoginActivity.class);
            click(phoneLogin, R.id.tv_wechat);
            Intent bind = started(phoneLogin, BindWxActivity.class);
            assertEquals("wx-openid-new", bind.getStringExtra("openId"));
            assertEquals("wx-union-new", bind.getStringExtra("unionid"));
            assertEquals("小明", bind.getStringExtra("nickname"));
            assertEquals("http://127.0.0.1/b.png", bind.getStringExtra("headImg"));
        });
    }

    @Test
    public void wrongPasswordShowsServerInfo() {
        assertEquals("密码错误", toastAfter(() -> logIn(SETTLED_PHONE, "654321")));
        // A refused login leaves no token, so the stored token reads as an empty string.
        assertEquals("", UserUtils.getUserToken(context()));
    }

    @Test
    public void invalidPhoneIsRefusedBeforeAnyRequest() {
        assertEquals("手机号不合法", toastAfter(() -> logIn("12345", PASSWORD)));
    }
}
