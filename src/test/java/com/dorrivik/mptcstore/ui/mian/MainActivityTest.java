package com.dorrivik.mptcstore.ui.mian;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

import com.dorrivik.mptcstore.AppTestCase;
import com.dorrivik.mptcstore.R;
import com.dorrivik.mptcstore.been.Login;
import com.dorrivik.mptcstore.http.AjaxParams;
import com.dorrivik.mptcstore.http.RetrofitFactory;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestCase {

    static final String[] PERMISSIONS = {Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** The tab fragment MainActivity shows now. */
    static Fragment shown(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.main_frame && !f.isHidden()) {
                return f;
            }
        }
        return null;
    }

    /** The next settings screen the activity opened (permission requests are skipped). */
    static Intent settingsOpened(MainActivity main) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent next;
        while ((next = shadowOf(main).getNextStartedActivity()) != null) {
            if (Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(next.getAction())) {
                return next;
            }
        }
        throw new AssertionError("no settings screen opened");
    }

    private static int runType(MainActivity main) {
        try {
            Field field = MainActivity.class.getDeclaredField("runType");
            field.setAccessible(true);
            return field.getInt(main);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Logs in as the settled owner, sets the shop's run type through the stand-in's shop edit
     * path, starts MainActivity and opens the orders tab once the run type has arrived.
     */
    public static Fragment ordersTab(int runType) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        loginAs(SETTLED_PHONE);
        AjaxParams params = new AjaxParams();
        params.put("runType", runType);
        assertTrue(RetrofitFactory.getInstance(context()).editShopInfo(params.getUrlParams()).execute().body().success);
        MainActivity main = launch(MainActivity.class);
        waitFor(() -> runType(main) == runType);
        click(main, R.id.radio_home);
        return shown(main);
    }

    @Test
    public void freshStartShowsMineSetsAliasAndSwitchesTabs() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        Login login = loginAs(SETTLED_PHONE);
        MainActivity main = launch(MainActivity.class);
        Fragment mine = shown(main);
        assertTrue(mine instanceof MineFragment);
        assertEquals(String.valueOf(login.getUid()),
                context().getSharedPreferences("jpush", 0).getString("alias", null));

        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("打开通知便于接收信息,是否去打开", text(prompt.getWindow().getDecorView(), R.id.tv_title));
        prompt.findViewById(R.id.dialog_confirm).performClick();
        assertEquals("package:com.dorrivik.mptcstore", settingsOpened(main).getDataString());

        click(main, R.id.radio_message);
        assertTrue(shown(main) instanceof MessageFragment);
        waitFor(() -> runType(main) == 1301);
        click(main, R.id.radio_home);
        assertEquals(OrderFragment.class, shown(main).getClass());
        click(main, R.id.radio_mine);
        assertSame(mine, shown(main));
    }

    @Test
    public void ordersTabFollowsRunType() throws Exception {
        assertEquals(OrderTakeOutFragment.class, ordersTab(1101).getClass());
        assertEquals(OrderGroupBuyFragment.class, ordersTab(1201).getClass());
    }

    @Test
    public void refusedPermissionsOfferThisAppsSettings() {
        MainActivity main = launch(MainActivity.class);
        int[] refused = new int[PERMISSIONS.length];
        Arrays.fill(refused, -1);
        ShadowToast.reset();
        main.onRequestPermissionsResult(1102, PERMISSIONS, refused);
        assertEquals("权限获取失败", ShadowToast.getTextOfLatestToast());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("package:com.dorrivik.mptcstore", settingsOpened(main).getDataString());
    }
}
