/*
 * Logs in by SMS code on PhoneLoginActivity. Once the code is sent, the code button turns into a
 * seconds countdown. A wrong code is refused with 验证码错误 (wrong code), and the right code opens
 * MainActivity for the settled account.
 */
package com.dorrivik.mptcstore.ui.login;

import com.dorrivik.mptcstore.AppTestCase;
import com.dorrivik.mptcstore.R;
import com.dorrivik.mptcstore.base.UserUtils;
import com.dorrivik.mptcstore.ui.mian.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PhoneLoginActivityTest extends AppTestCase {

    @Test
    public void smsCodeLoginRoutesBySettleStatusAndAWrongCodeShowsServerInfo() {
        PhoneLoginActivity screen = launch(PhoneLoginActivity.class);
        type(screen, R.id.et_phone, SETTLED_PHONE);
        assertEquals("发送成功", toastAfter(() -> click(screen, R.id.tv_getcode)));
        assertTrue(text(screen, R.id.tv_getcode).matches("\\d+s"));
        String code = server.lastSmsCode(SETTLED_PHONE);

        // Changing only the first digit guarantees a wrong code of the same length: 123456 becomes
        // 923456, and 912345 becomes 012345.
        type(screen, R.id.et_code, code.charAt(0) == '9' ? "0" + code.substring(1) : "9" + code.substring(1));
        assertEquals("验证码错误", toastAfter(() -> click(screen, R.id.tv_login)));

        type(screen, R.id.et_code, code);
        click(screen, R.id.tv_login);
        started(screen, MainActivity.class);
        assertEquals(1401, UserUtils.getSettleStatus(context()));
    }
}
