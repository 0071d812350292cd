/*
 * Exercises the coupon redeem screen as it is opened from the orders tab of two run types. A code
 * typed into the search field, or entered through the camera scanner, makes the tab start the
 * redeem screen. That screen loads the coupon from the server and can redeem it once. typed() and
 * scanned() return the Intent the tab started, and loaded() launches an Intent and waits out the
 * empty view, so one Intent can open several screens on the same code.
 */
package com.dorrivik.mptcstore.ui.order.groupbuy;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dorrivik.mptcstore.AppTestCase;
import com.dorrivik.mptcstore.R;
import com.yzq.zxinglibrary.android.CaptureActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ExChangeQrCodeActivityTest extends AppTestCase {

    /**
     * Sets the search text as given, spaces included, taps the given button and returns the Intent
     * started for the redeem screen.
     */
    private static Intent typed(Fragment orders, int button, String code) {
        ((TextView) orders.getView().findViewById(R.id.et_search)).setText(code);
        orders.getView().findViewById(button).performClick();
        return started(orders.getActivity(), ExChangeQrCodeActivity.class);
    }

    /** Taps scan, grants the camera as the system would and types the code into the scanner stand-in. */
    private static Intent scanned(Fragment orders, int button, String code) {
        Activity main = orders.getActivity();
        // Denying the camera first makes the tap ask for it, so the request can be checked before
        // the grant.
        shadowOf(main.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        orders.getView().findViewById(button).performClick();
        ShadowActivity.PermissionsRequest ask = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, ask.requestedPermissions);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The result is fed back with the request's own code, which lets the tab go on to open the
        // scanner.
        main.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Activity capture = opened(main, CaptureActivity.class);
        // The scanner's first content child is expected to be a form with the input at index 0 and
        // the submit button at index 1.
        ViewGroup form = (ViewGroup) ((ViewGroup) capture.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText(code);
        form.getChildAt(1).performClick();
        // Hands the scanner's result back to the main activity, which then starts the redeem
        // screen.
        returnResult(main, capture);
        return started(main, ExChangeQrCodeActivity.class);
    }

    private static ExChangeQrCodeActivity loaded(Intent open) {
        ExChangeQrCodeActivity screen = launch(ExChangeQrCodeActivity.class, open);
        waitFor(() -> screen.mEmptyView.getVisibility() == View.GONE);
        return screen;
    }

    @Test
    public void typedCodeRedeemsOnceThenTheServerRefuses() throws Exception {
        // The code is typed with surrounding spaces, and the screen must still show the bare code.
        Intent open = typed(ordersTab(1201), R.id.tv_exchange, " 860100000003 ");
        ExChangeQrCodeActivity first = loaded(open);
        // Both screens load before either redeems, so the second one still offers the confirm
        // button when the server refuses the used code.
        ExChangeQrCodeActivity second = loaded(open);
        assertEquals("券码 860100000003 >", text(first, R.id.tv_code));
        assertEquals("周一、周二、周三、周四、周五使用 | 需提前预约 | 随时退", text(first, R.id.tv_msg));
        assertEquals("红烧排骨饭（4份）￥26.00", text(row(first.mRecyclerView, 0), R.id.tv_name)
                + text(row(first.mRecyclerView, 0), R.id.tv_num) + text(row(first.mRecyclerView, 0), R.id.tv_price));
        assertEquals("仅限堂食\n\n需提前一天预约\n\n", text(first, R.id.tv_user_introl));

        assertEquals("兑券成功", toastAfter(() -> click(first, R.id.tv_ok)));
        // A successful redeem closes the screen.
        assertTrue(first.isFinishing());
        assertEquals("该券码已使用", toastAfter(() -> click(second, R.id.tv_ok)));
        // A fresh load after the redeem shows the button as already redeemed.
        assertEquals("券码已兑换", text(loaded(open), R.id.tv_ok));
    }

    @Test
    public void ordersTabTypedCodeShowsAUsedTicketAndAnUnknownOne() throws Exception {
        Fragment orders = ordersTab(1301);
        ExChangeQrCodeActivity used = loaded(typed(orders, R.id.tv_coupon, "860100000002"));
        // Code 860100000002 is seeded as already used, so the confirm tap is answered with the
        // redeemed message.
        assertEquals("券码已兑换", toastAfter(() -> click(used, R.id.tv_ok)));
        // An unknown code fails during the load itself, so the toast is caught around the launch
        // rather than around a click.
        assertEquals("券码不存在", toastAfter(() -> launch(ExChangeQrCodeActivity.class,
                typed(orders, R.id.tv_coupon, "860199999999"))));
    }

    @Test
    public void scanOpensAfterTheCameraGrantOnBothOrdersTabs() throws Exception {
        // Run type 1201 scans through the iv_qrCode button and 1301 through iv_code. Both must
        // reach the redeem screen, and the first must carry the scanned code in the qrCode extra.
        assertEquals("860100000006", scanned(ordersTab(1201), R.id.iv_qrCode, "860100000006")
                .getStringExtra("qrCode"));
        Intent open = scanned(ordersTab(1301), R.id.iv_code, "860100000009");
        assertEquals("确认兑券", text(loaded(open), R.id.tv_ok));
    }
}
