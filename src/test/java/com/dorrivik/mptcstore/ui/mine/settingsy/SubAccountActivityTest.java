/*
 * Drives the sub-account screens as the settled owner. It reaches the list from settings, adds an
 * account through the add screen with an SMS code read back from the test server, and deletes
 * rows. Toasts and reloaded lists are checked against the seeded account. listOf is the shared
 * step that finds the screen's RecyclerView and waits for an expected row count before any row is
 * read.
 */
package com.dorrivik.mptcstore.ui.mine.settingsy;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dorrivik.mptcstore.AppTestCase;
import com.dorrivik.mptcstore.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SubAccountActivityTest extends AppTestCase {

    /**
     * Returns the list only after waitFor has seen exactly count rows, so callers can index rows
     * without racing the load; with a count of 0 it waits for an emptied list.
     */
    private static RecyclerView listOf(SubAccountActivity screen, int count) {
        RecyclerView list = screen.findViewById(R.id.mRecyclerView);
        waitFor(() -> rows(list) == count);
        return list;
    }

    @Test
    public void addsListsAndDeletesASubAccount() throws Exception {
        loginAs(SETTLED_PHONE);
        SettingsMainActivity settings = launch(SettingsMainActivity.class);
        click(settings, R.id.ll_account);
        SubAccountActivity accounts = opened(settings, SubAccountActivity.class);
        View seeded = row(listOf(accounts, 1), 0);
        assertEquals("店员小王", text(seeded, R.id.iv_name));
        assertEquals("13800001402", text(seeded, R.id.iv_phone));

        click(accounts, R.id.ll_add_account);
        AddSubAccountActivity add = opened(accounts, AddSubAccountActivity.class);
        type(add, R.id.et_name, "13800002001");
        assertEquals("发送成功", toastAfter(() -> click(add, R.id.tv_getcode)));
        // The code is read from the test server for the new phone, so the send step above must run
        // first.
        type(add, R.id.et_code, server.lastSmsCode("13800002001"));
        type(add, R.id.et_pwd, PASSWORD);
        type(add, R.id.et_remarks, "收银员");
        assertEquals("添加成功", toastAfter(() -> click(add, R.id.iv_add)));
        assertTrue(add.isFinishing());

        // A fresh launch loads the list again; the new account is expected second, after the
        // seeded one, and its name field shows the remarks text typed above.
        SubAccountActivity again = launch(SubAccountActivity.class);
        RecyclerView list = listOf(again, 2);
        View added = row(list, 1);
        assertEquals("收银员", text(added, R.id.iv_name));
        assertEquals("删除成功", toastAfter(() -> confirm(added, R.id.iv_delete)));
        // The delete shrinks the already loaded list without a relaunch; the relaunch below checks
        // that only the seeded phone is left on the server.
        assertEquals(1, rows(list));
        assertEquals("13800001402", text(row(listOf(launch(SubAccountActivity.class), 1), 0), R.id.iv_phone));
    }

    @Test
    public void aDeleteAnsweredAfterAPullLeavesTheReloadedList() throws Exception {
        loginAs(SETTLED_PHONE);
        SubAccountActivity accounts = launch(SubAccountActivity.class);
        View seeded = row(listOf(accounts, 1), 0);
        // The pull-to-refresh starts in the same block as the delete confirmation, so the reload
        // is under way when the delete answer comes; the list must still end empty rather than
        // show the deleted row again.
        assertEquals("删除成功", toastAfter(() -> {
            confirm(seeded, R.id.iv_delete);
            refresh(accounts.mVpSwipeRefreshLayout);
        }));
        listOf(accounts, 0);
    }
}
