/*
 * Registers a new phone through RegisterActivity and checks that the account can then log in. A
 * confirmation password with one extra character is refused with 两次输入的密码不一致 (passwords differ).
 * After the two match and the invitation code R1401 is added, the screen reports 注册成功 and closes.
 */
package com.dorrivik.mptcstore.ui.login;

import com.dorrivik.mptcstore.AppTestCase;
import com.dorrivik.mptcstore.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class RegisterActivityTest extends AppTestCase {

    @Test
    public void registeredAccountCanLogIn() throws Exception {
        String phone = "13800009999";
        RegisterActivity screen = launch(RegisterActivity.class);
        type(screen, R.id.et_phone, phone);
        assertEquals("发送成功", toastAfter(() -> click(screen, R.id.tv_getcode)));
        // The countdown text, digits followed by s, shows the code was sent.
        assertTrue(text(screen, R.id.tv_getcode).matches("\\d+s"));
        type(screen, R.id.et_code, server.lastSmsCode(phone));
        type(screen, R.id.et_password, PASSWORD);
        type(screen, R.id.et_password2, PASSWORD + "7");
        assertEquals("两次输入的密码不一致", toastAfter(() -> click(screen, R.id.tv_login)));

        type(screen, R.id.et_password2, PASSWORD);
        type(screen, R.id.et_invit_code, "R1401");
        assertEquals("注册成功", toastAfter(() -> click(screen, R.id.tv_login)));
        assertTrue(screen.isFinishing());
        // the server keeps what the screen sent as the password: logging in with its MD5 works
        assertEquals(1000, loginAs(phone).getSettleStatus());
    }
}
