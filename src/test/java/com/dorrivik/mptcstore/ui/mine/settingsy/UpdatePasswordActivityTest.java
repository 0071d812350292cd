/*
 * Checks the password change screen reached from settings: local field checks, the server refusing
 * a wrong old password, and a successful change after which only the new password logs in. open
 * logs in and navigates to the screen, and submit fills all three fields and returns the toast
 * shown after pressing confirm.
 */
package com.dorrivik.mptcstore.ui.mine.settingsy;

import com.dorrivik.mptcstore.AppTestCase;
import com.dorrivik.mptcstore.R;
import com.dorrivik.mptcstore.base.UserUtils;
import com.dorrivik.mptcstore.ui.mian.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class UpdatePasswordActivityTest extends AppTestCase {

    private static UpdatePasswordActivity open() throws Exception {
        loginAs(SETTLED_PHONE);
        SettingsMainActivity settings = launch(SettingsMainActivity.class);
        click(settings, R.id.ll_pwd);
        return opened(settings, UpdatePasswordActivity.class);
    }

    /**
     * All three fields are retyped on every call, so each case starts from exactly the values it
     * names and none leaks into the next.
     */
    private static String submit(UpdatePasswordActivity screen, String old, String pwd, String again) {
        type(screen, R.id.et_oldPwd, old);
        type(screen, R.id.et_password, pwd);
        type(screen, R.id.et_password2, again);
        return toastAfter(() -> click(screen, R.id.tv_ok));
    }

    @Test
    public void fieldChecksAndTheServerRefusingAWrongOldPassword() throws Exception {
        UpdatePasswordActivity screen = open();
        // Each case breaks one rule and keeps the others valid: "6543" has four characters, under
        // the 6 to 18 range, and "654320" differs from "654321" only in its last digit.
        assertEquals("请输入原密码", submit(screen, "", "654321", "654321"));
        assertEquals("请输入密码", submit(screen, PASSWORD, "", "654321"));
        assertEquals("请输入确认密码", submit(screen, PASSWORD, "654321", ""));
        assertEquals("请输入6-18位的密码", submit(screen, PASSWORD, "6543", "6543"));
        assertEquals("两次输入的密码不一致", submit(screen, PASSWORD, "654321", "654320"));
        // Only this case passes the local checks and reaches the server; the screen stays open
        // because nothing was changed.
        assertEquals("原密码错误", submit(screen, "111111", "654321", "654321"));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void theNewPasswordLogsInAndTheOldOneNoLonger() throws Exception {
        UpdatePasswordActivity screen = open();
        assertEquals("密码修改成功", submit(screen, PASSWORD, "654321", "654321"));
        assertTrue(screen.isFinishing());

        // clearUserInfo is called first so the two log-ins below start without the owner's kept
        // info; the old password is refused and the new one reaches the main screen.
        UserUtils.clearUserInfo(context());
        assertEquals("密码错误", toastAfter(() -> logIn(SETTLED_PHONE, PASSWORD)));
        started(logIn(SETTLED_PHONE, "654321"), MainActivity.class);
    }
}
