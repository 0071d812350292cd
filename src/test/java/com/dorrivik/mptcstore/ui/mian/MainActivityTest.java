/*
 * Checks MainActivity's start-up and tab switching. After startMain the mine tab is the one shown.
 * The tests then check the push alias, the notification prompt, tab switching, a received push and
 * which orders fragment each run type gets. The last test follows refused permissions to this
 * app's settings page.
 */
package com.dorrivik.mptcstore.ui.mian;

import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.Fragment;

import com.dorrivik.mptcstore.AppTestCase;
import com.dorrivik.mptcstore.R;
import com.dorrivik.mptcstore.base.UserUtils;

import java.util.Arrays;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class MainActivityTest extends AppTestCase {

    @Test
    public void freshStartShowsMineSetsAliasAndSwitchesTabs() throws Exception {
        MainActivity main = startMain(1301);
        Fragment mine = shown(main);
        assertTrue(mine instanceof MineFragment);
        // The push alias saved in the jpush preferences is the user's uid as a decimal string.
        assertEquals(String.valueOf(UserUtils.getUserUid(context())),
                context().getSharedPreferences("jpush", 0).getString("alias", null));

        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("打开通知便于接收信息,是否去打开", text(prompt.getWindow().getDecorView(), R.id.tv_title));
        prompt.findViewById(R.id.dialog_confirm).performClick();
        // Confirming opens this app's details page in system settings, named by a package: URI.
        assertEquals("package:com.dorrivik.mptcstore",
                startedAction(main, Settings.ACTION_APPLICATION_DETAILS_SETTINGS).getDataString());

        click(main, R.id.radio_message);
        assertTrue(shown(main) instanceof MessageFragment);
        click(main, R.id.radio_home);
        assertEquals(OrderFragment.class, shown(main).getClass());
        click(main, R.id.radio_mine);
        // Switching back reuses the first MineFragment instance rather than creating another.
        assertSame(mine, shown(main));
    }

    @Test
    public void aReceivedPushShowsTheOrdersTab() throws Exception {
        MainActivity main = startMain(1301);
        assertTrue(shown(main) instanceof MineFragment);
        context().sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED)
                .addCategory(context().getPackageName()).putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 7));
        // idle() lets the broadcast be handled before the tab is checked.
        idle();
        assertEquals(OrderFragment.class, shown(main).getClass());
    }

    @Test
    public void ordersTabFollowsRunType() throws Exception {
        // The orders tab depends on run type: 1101 gives the take-out list and 1201 the group-buy
        // list.
        assertEquals(OrderTakeOutFragment.class, ordersTab(1101).getClass());
        assertEquals(OrderGroupBuyFragment.class, ordersTab(1201).getClass());
    }

    @Test
    public void refusedPermissionsOfferThisAppsSettings() {
        MainActivity main = launch(MainActivity.class);
        int[] refused = new int[PERMISSIONS.length];
        // -1 is PackageManager.PERMISSION_DENIED, so every requested permission counts as refused.
        Arrays.fill(refused, -1);
        // The refusal's toast is shown at once; a later toast (no user: the shop-info answer's) may follow it.
        main.onRequestPermissionsResult(1102, PERMISSIONS, refused);
        assertTrue(ShadowToast.showedToast("权限获取失败"));
        // confirm() accepts the dialog shown after the refusal, which leads to this app's
        // settings.
        confirm();
        assertEquals("package:com.dorrivik.mptcstore",
                startedAction(main, Settings.ACTION_APPLICATION_DETAILS_SETTINGS).getDataString());
    }
}
