/*
 * Resets a settled account's password through an SMS code, then logs in with the new one, which
 * must open MainActivity. Both password fields get the same value so the screen accepts it, and
 * the screen closes itself after 密码修改成功 (password changed).
 */
package com.dorrivik.mptcstore.ui.login;

import com.dorrivik.mptcstore.AppTestCase;
import com.dorrivik.mptcstore.R;
import com.dorrivik.mptcstore.ui.mian.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ForgetPassWordActivityTest extends AppTestCase {

    @Test
    public void resetPasswordThenLogInWithIt() {
        ForgetPassWordActivity screen = launch(ForgetPassWordActivity.class);
        type(screen, R.id.et_phone, SETTLED_PHONE);
        assertEquals("发送成功", toastAfter(() -> click(screen, R.id.tv_getcode)));
        type(screen, R.id.et_code, server.lastSmsCode(SETTLED_PHONE));
        type(screen, R.id.et_password, "654321");
        type(screen, R.id.et_password2, "654321");
        assertEquals("密码修改成功", toastAfter(() -> click(screen, R.id.tv_ok)));
        assertTrue(screen.isFinishing());

        started(logIn(SETTLED_PHONE, "654321"), MainActivity.class);
    }
}
