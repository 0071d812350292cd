/*
 * Robolectric tests of the settings screen. One checks that the service phone is called only once
 * the CALL_PHONE permission is granted. The other logs out and checks that the open screens finish
 * and the token and password are cleared. It also checks that the login screen keeps the phone
 * number and stays open.
 */
package com.dorrivik.mptcstore.ui.mine.settingsy;

import android.Manifest;
import android.content.Intent;

import com.dorrivik.mptcstore.AppTestCase;
import com.dorrivik.mptcstore.R;
import com.dorrivik.mptcstore.base.UserUtils;
import com.dorrivik.mptcstore.ui.login.LoginActivity;
import com.dorrivik.mptcstore.ui.mian.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsMainActivityTest extends AppTestCase {

    @Test
    public void callsTheServicePhoneOnceCallingIsGranted() {
        SettingsMainActivity settings = launch(SettingsMainActivity.class);
        click(settings, R.id.ll_phone);
        // The first tap asks for the permission instead of calling.
        waitFor(() -> shadowOf(settings).getLastRequestedPermission() != null);
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(settings).getLastRequestedPermission().requestedPermissions[0]);

        // Once the permission is granted, the same tap must start the call to the service number.
        shadowOf(settings.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        click(settings, R.id.ll_phone);
        assertEquals("tel:400-800-1234", startedAction(settings, Intent.ACTION_CALL).getDataString());
    }

    @Test
    public void logoutClosesEveryScreenAndForgetsTheSession() throws Exception {
        loginAs(SETTLED_PHONE);
        // Saving the password first lets the test check below that logout clears it.
        UserUtils.savePhonePassWord(context(), SETTLED_PHONE, PASSWORD);
        MainActivity main = launch(MainActivity.class);
        SettingsMainActivity settings = launch(SettingsMainActivity.class);
        click(settings, R.id.iv_quit);
        confirm();
        waitFor(settings::isFinishing);
        // Logout also finishes the main screen opened before the settings.
        assertTrue(main.isFinishing());
        assertEquals("", UserUtils.getUserToken(context()));
        assertEquals("", UserUtils.getUserPassWord(context()));

        LoginActivity login = opened(settings, LoginActivity.class);
        // The phone number is kept and filled in on the login screen, while the password field is
        // empty.
        assertEquals(SETTLED_PHONE, text(login, R.id.et_phone));
        assertEquals("", text(login, R.id.et_password));
        // the launcher no longer forwards to MainActivity
        assertFalse(login.isFinishing());
    }
}
