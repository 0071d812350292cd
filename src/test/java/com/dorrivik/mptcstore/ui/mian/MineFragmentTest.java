/*
 * Drives the mine tab of MainActivity for the settled shop: the shop summary and pull-to-refresh,
 * the open/closed status popup, and a Bluetooth printer. The printer is chosen, switched,
 * reconnected on the next start and used to print an order. These tests keep their own
 * ActivityController in main because the printer test closes the screen and builds a new one; each
 * test ends with closeMain to shut it down. pairPrinters sets up two bonded devices, and pick taps
 * one of them by name in BluetoothDeviceList and returns the result to the caller.
 */
package com.dorrivik.mptcstore.ui.mian;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dorrivik.mptcstore.AppTestCase;
import com.dorrivik.mptcstore.R;
import com.dorrivik.mptcstore.base.UserUtils;
import com.dorrivik.mptcstore.http.RetrofitFactory;
import com.dorrivik.mptcstore.ui.mine.printer.BluetoothDeviceList;
import com.dorrivik.mptcstore.ui.mine.printer.PrinterActivity;
import com.dorrivik.mptcstore.ui.order.takeout.TakeOutOrderDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MineFragmentTest extends AppTestCase {

    /**
     * Replaced whenever a test starts MainActivity again, so views are fetched through mine()
     * rather than kept.
     */
    private ActivityController<MainActivity> main;

    private View mine() {
        // Looks the fragment up in main_frame on each call, so after a restart it returns the new
        // screen's view.
        return main.get().getSupportFragmentManager().findFragmentById(R.id.main_frame).getView();
    }

    private View startMine() throws Exception {
        loginAs(SETTLED_PHONE);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        View mine = mine();
        // Waiting for the shop name ensures the summary has loaded before a test reads it.
        waitFor(() -> text(mine, R.id.tv_name).equals("城南小馆"));
        return mine;
    }

    private void closeMain() {
        // Pause, stop and destroy run in lifecycle order; idle() then runs whatever that left
        // queued.
        main.pause().stop().destroy();
        idle();
    }

    /** Taps the paired device of that name in BluetoothDeviceList and hands it back. */
    private static void pick(Activity caller, String name) {
        BluetoothDeviceList list = opened(caller, BluetoothDeviceList.class);
        RecyclerView rows = list.findViewById(R.id.mRecyclerView);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Only rows currently laid out are children, and every row whose name matches is
            // tapped.
            if (text(rows.getChildAt(i), R.id.tv_name).equals(name)) rows.getChildAt(i).performClick();
        }
        returnResult(caller, list);
    }

    private static BluetoothDevice device(String address, String name) {
        BluetoothDevice d = ShadowBluetoothDevice.newInstance(address);
        shadowOf(d).setName(name);
        return d;
    }

    private static void pairPrinters() {
        // The permission and the enabled adapter are set first so the bonded devices can be read.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(
                device("00:11:22:33:44:01", "前台打印机"), device("00:11:22:33:44:02", "后厨打印机"))));
    }

    /** ll_printer without a link: the device list; the chosen device is connected and saved. */
    private void connectPrinter(View mine) {
        click(mine, R.id.ll_printer);
        pick(main.get(), "前台打印机");
        // Connecting is asynchronous; a non-empty stored device address marks it done.
        waitFor(() -> !UserUtils.getPrintDevice(context()).isEmpty());
    }

    @Test
    public void summaryShowsShopAndPullToRefreshReloads() throws Exception {
        View mine = startMine();
        assertEquals("营业中", text(mine, R.id.tv_work_status));
        assertEquals("营业中", text(mine, R.id.tv_shop_status));
        // runType 1301: both management entries
        assertEquals(View.VISIBLE, mine.findViewById(R.id.tv_takeout_mananger).getVisibility());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.tv_groupbug_mananger).getVisibility());

        // Resets the shop's run flag directly on the backend, so only a refresh can show the
        // change.
        RetrofitFactory.getInstance(context()).resetShopRun().execute();
        SwipeRefreshLayout refresh = mine.findViewById(R.id.mVpSwipeRefreshLayout);
        refresh(refresh);
        // Both the new status and the spinner stopping are awaited, so the refresh has fully
        // finished.
        waitFor(() -> text(mine, R.id.tv_shop_status).equals("打烊中") && !refresh.isRefreshing());
        closeMain();
    }

    @Test
    public void statusPopupRunsOnlyWhenTheChoiceChanged() throws Exception {
        View mine = startMine();
        click(mine, R.id.ll_status);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        click(popup, R.id.tv_ok);
        // Confirming without changing the choice only closes the popup.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

        click(mine, R.id.ll_status);
        View again = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        click(again, R.id.iv_close);
        // After tapping iv_close the choice differs, so confirming sends it and reports 修改成功
        // (changed).
        assertEquals("修改成功", toastAfter(() -> click(again, R.id.tv_ok)));
        waitFor(() -> text(mine, R.id.tv_shop_status).equals("打烊中") && text(mine, R.id.tv_work_status).equals("打烊中"));
        // The backend's shop info confirms the shop is no longer running.
        assertFalse(RetrofitFactory.getInstance(context()).getShopInfo().execute().body().getData().isShopRun());
        closeMain();
    }

    @Test
    public void printerConnectsSwitchesAndReconnectsOnNextStart() throws Exception {
        pairPrinters();
        View mine = startMine();
        connectPrinter(mine);
        // The chosen device's name is stored alongside its address.
        assertEquals("前台打印机", UserUtils.getPrintDeviceName(context()));

        // connected: ll_printer opens PrinterActivity, where another device is picked
        click(mine, R.id.ll_printer);
        PrinterActivity printer = opened(main.get(), PrinterActivity.class);
        assertEquals("前台打印机", text(printer, R.id.tv_name));
        click(printer, R.id.tv_choose);
        pick(printer, "后厨打印机");
        // Picking a new device closes PrinterActivity, whose result then goes back to the main
        // screen.
        assertTrue(printer.isFinishing());
        returnResult(main.get(), printer);
        waitFor(() -> UserUtils.getPrintDevice(context()).equals("00:11:22:33:44:02"));

        // closing the screen closes the link (103); the next start offers the device list again
        closeMain();
        // The new screen opens the device list by itself, so pick runs without a tap.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        pick(main.get(), "前台打印机");
        waitFor(() -> UserUtils.getPrintDevice(context()).equals("00:11:22:33:44:01"));
        // mine() is called again because the old view belonged to the destroyed screen.
        click(mine(), R.id.ll_printer);
        started(main.get(), PrinterActivity.class);
        closeMain();
    }

    @Test
    public void printsTheOrderOnTheConnectedPrinter() throws Exception {
        File out = File.createTempFile("printer", ".txt");
        // The printed text is read back from the file named by the printer.output property.
        System.setProperty("printer.output", out.getPath());
        pairPrinters();
        View mine = startMine();
        TakeOutOrderDetailActivity detail = launch(TakeOutOrderDetailActivity.class,
                new Intent(context(), TakeOutOrderDetailActivity.class).putExtra("orderNo", "WM20240601006"));
        waitFor(() -> text(detail, R.id.tv_left).equals("打印订单"));
        // With no printer connected yet, printing is refused with 打印机未连接 (printer not connected).
        assertEquals("打印机未连接", toastAfter(() -> click(detail, R.id.tv_left)));

        connectPrinter(mine);
        click(detail, R.id.tv_left);
        // Printing is asynchronous, so the file is polled until something has been written.
        waitFor(() -> out.length() > 0);
        String printed = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
        assertTrue(printed, printed.contains("订单编号：WM20240601006") && printed.contains("城南小馆"));
        closeMain();
    }
}
