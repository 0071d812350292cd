package com.dorrivik.mptcstore.ui.login;

import android.app.Activity;
import android.content.Intent;

import com.dorrivik.mptcstore.AppTestCase;
import com.dorrivik.mptcstore.R;
import com.dorrivik.mptcstore.base.UserUtils;
import com.dorrivik.mptcstore.ui.mian.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class LoginActivityTest extends AppTestCase {

    private Intent logIn(String phone, String password) {
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.et_phone, phone);
        type(login, R.id.et_password, password);
        click(login, R.id.tv_login);
        return nextStarted(login);
    }

    private void assertOpens(Intent next, Class<? extends Activity> screen) {
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertNotNull(Robolectric.buildActivity(screen, next).setup().get());
    }

    @Test
    public void passwordLoginRoutesBySettleStatus() {
        assertOpens(logIn("13800001000", PASSWORD), SettledActivity.class);
        assertOpens(logIn("13800001201", PASSWORD), SettledStatusActivity.class);
        // 1301 is not routed by the login answer: the settled info decides
        Intent refused = logIn("13800001301", PASSWORD);
        assertNotNull(refused.getSerializableExtra("settledStatus"));
        assertOpens(refused, SettledStatusActivity.class);
        assertOpens(logIn(SETTLED_PHONE, PASSWORD), MainActivity.class);
        assertTrue(UserUtils.getUserToken(context()).length() > 0);
        assertEquals(1401, UserUtils.getSettleStatus(context()));
        assertEquals(PASSWORD, UserUtils.getUserPassWord(context()));
    }

    @Test
    public void storedSettledSessionResumesInMainActivity() throws Exception {
        loginAs(SETTLED_PHONE);
        LoginActivity login = launch(LoginActivity.class);
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void weChatLoginRoutesBoundAndSendsUnboundToBinding() {
        try {
            System.setProperty("wechat.account", "wx-openid-1401|wx-union-1401|城南小馆|http://127.0.0.1/a.png");
            LoginActivity login = launch(LoginActivity.class);
            click(login, R.id.tv_wechat);
            assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
            assertEquals(1401, UserUtils.getSettleStatus(context()));

            System.setProperty("wechat.account", "wx-openid-new|wx-union-new|小明|http://127.0.0.1/b.png");
            PhoneLoginActivity phoneLogin = launch(PhoneLoginActivity.class);
            click(phoneLogin, R.id.tv_wechat);
            Intent bind = nextStarted(phoneLogin);
            assertEquals(BindWxActivity.class.getName(), bind.getComponent().getClassName());
            assertEquals("wx-openid-new", bind.getStringExtra("openId"));
            assertEquals("wx-union-new", bind.getStringExtra("unionid"));
            assertEquals("小明", bind.getStringExtra("nickname"));
            assertEquals("http://127.0.0.1/b.png", bind.getStringExtra("headImg"));
        } finally {
            System.clearProperty("wechat.account");
        }
    }

    @Test
    public void wrongPasswordShowsServerInfo() {
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.et_phone, SETTLED_PHONE);
        type(login, R.id.et_password, "654321");
        String toast = toastAfter(() -> click(login, R.id.tv_login));
        assertEquals("密码错误", toast);
        assertEquals("", UserUtils.getUserToken(context()));
    }

    @Test
    public void invalidPhoneIsRefusedBeforeAnyRequest() {
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.et_phone, "12345");
        type(login, R.id.et_password, PASSWORD);
        assertEquals("手机号不合法", toastAfter(() -> click(login, R.id.tv_login)));
    }
}
