/*
 * Drives the take-out order detail screen against seeded orders. loaded() logs in, opens an order
 * by number and waits for the empty view to go. texts() joins several views' texts with | so one
 * assertion covers a group of fields. The tests check an accepted order's figures and its map
 * marker, accepting a new order, approving a refund, calling the customer once the call permission
 * is granted, and retrying a load that failed for lack of login.
 */
package com.dorrivik.mptcstore.ui.order.takeout;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.dorrivik.core.widget.EmptyView;
import com.dorrivik.mptcstore.AppTestCase;
import com.dorrivik.mptcstore.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TakeOutOrderDetailActivityTest extends AppTestCase {

    /**
     * Opens without logging in; the retry test relies on this to get a failed first load.
     */
    private static TakeOutOrderDetailActivity open(String orderNo) {
        Intent intent = new Intent(context(), TakeOutOrderDetailActivity.class).putExtra("orderNo", orderNo);
        return launch(TakeOutOrderDetailActivity.class, intent);
    }

    private static TakeOutOrderDetailActivity loaded(String orderNo) throws Exception {
        loginAs(SETTLED_PHONE);
        TakeOutOrderDetailActivity detail = open(orderNo);
        waitFor(() -> detail.findViewById(R.id.mEmptyView).getVisibility() == View.GONE);
        return detail;
    }

    /**
     * A separator is written only once something is already in the builder, so two texts A and B
     * give "A|B"; if the first text is empty, the next one gets no separator.
     */
    private static String texts(TakeOutOrderDetailActivity detail, int... ids) {
        StringBuilder all = new StringBuilder();
        for (int id : ids) {
            all.append(all.length() > 0 ? "|" : "").append(text(detail, id));
        }
        return all.toString();
    }

    @Test
    public void showsTheOrderAndTheRiderOnTheMap() throws Exception {
        TakeOutOrderDetailActivity detail = loaded("WM20240601004");
        assertEquals("已接单|城南小馆", texts(detail, R.id.tv_order_status, R.id.tv_shop_name));
        // The price fields are read in screen order: packing, delivery, full-reduction, discount
        // card, total discount line and total.
        assertEquals("￥2.00|￥4.00|￥3.00|￥0.00|已优惠：￥3.00|￥35.00", texts(detail, R.id.tv_pack_price,
                R.id.tv_send_price, R.id.tv_full_discount, R.id.tv_dis_card, R.id.tv_isdiscount_price, R.id.tv_total_price));
        View goods = row((RecyclerView) detail.findViewById(R.id.mRecyclerView), 0);
        assertEquals("番茄鸡蛋面(大碗)x2￥32.00", text(goods, R.id.tv_name) + text(goods, R.id.tv_num) + text(goods, R.id.tv_price));
        assertEquals("WM20240601004|2024-06-01 11:30|微信支付", texts(detail, R.id.tv_order_num, R.id.tv_order_time, R.id.tv_pay_type));
        assertEquals("平台配送|郑先生|13911110004|古墩路 66 号|无", texts(detail, R.id.tv_send_type, R.id.tv_user_name,
                R.id.tv_user_phone, R.id.tv_pay_address, R.id.tv_order_info_remark));
        assertEquals("骑手老马|13722220001", texts(detail, R.id.tv_runer_name, R.id.tv_runer_phone));
        // An accepted order shows no after-sale block, and its left button offers printing.
        assertEquals(View.GONE, detail.findViewById(R.id.ll_after).getVisibility());
        assertEquals("打印订单", text(detail, R.id.tv_left));

        MapView map = detail.findViewById(R.id.map);
        assertTrue(map.isShown());
        AMap aMap = map.getMap();
        // Exactly one marker is expected, and the camera must be centred on that marker's
        // latitude.
        assertEquals(1, aMap.getMarkers().size());
        assertEquals(30.2790, aMap.getMarkers().get(0).getPosition().latitude, 1e-9);
        assertEquals(120.1500, aMap.getMarkers().get(0).getPosition().longitude, 1e-9);
        assertEquals(30.2790, aMap.getCameraPosition().target.latitude, 1e-9);
    }

    @Test
    public void acceptOnTheDetailScreen() throws Exception {
        // WM20240601001 is seeded as awaiting acceptance, so the confirm-order button is offered.
        TakeOutOrderDetailActivity detail = loaded("WM20240601001");
        assertEquals("确认订单", text(detail, R.id.tv_right2));
        assertEquals("成功接单", toastAfter(() -> click(detail, R.id.tv_right2)));
        waitFor(() -> text(detail, R.id.tv_order_status).equals("已接单"));
        // Once accepted, the confirm button must no longer be shown.
        assertFalse(detail.findViewById(R.id.tv_right2).isShown());
    }

    @Test
    public void approveARefundOnTheDetailScreen() throws Exception {
        // WM20240530002 has a refund request: its reason is shown, and both the refuse and the
        // approve buttons are offered.
        TakeOutOrderDetailActivity detail = loaded("WM20240530002");
        assertEquals("商品送错了", text(detail, R.id.tv_refundReason));
        assertEquals("拒绝退款|确认退款", texts(detail, R.id.tv_left, R.id.tv_right2));
        assertEquals("已同意退款", toastAfter(() -> click(detail, R.id.tv_right2)));
        waitFor(() -> text(detail, R.id.tv_order_status).equals("已退款"));
        // Once refunded, neither button is shown.
        assertFalse(detail.findViewById(R.id.tv_left).isShown() || detail.findViewById(R.id.tv_right2).isShown());
    }

    @Test
    public void callTheCustomerAfterTheGrant() throws Exception {
        TakeOutOrderDetailActivity detail = loaded("WM20240531002");
        assertEquals("联系用户", text(detail, R.id.tv_left));
        // The first tap only asks for CALL_PHONE because it has not been granted. The second tap,
        // after the grant, must start a call to the customer's tel: URI.
        click(detail, R.id.tv_left);
        assertEquals(Manifest.permission.CALL_PHONE,
                shadowOf(detail).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        click(detail, R.id.tv_left);
        assertEquals(Uri.parse("tel:13911110009"), startedAction(detail, Intent.ACTION_CALL).getData());
    }

    @Test
    public void aFailedLoadShowsTheEmptyViewAndATapRetries() throws Exception {
        // Opened before any login, so the load fails and the empty view shows the retry text.
        // Logging in and then tapping the view reloads the order.
        TakeOutOrderDetailActivity detail = open("WM20240601001");
        EmptyView empty = detail.findViewById(R.id.mEmptyView);
        waitFor(() -> "获取数据失败，请点击重试".equals(empty.getmText().getText().toString()));
        assertTrue(empty.isShown());
        loginAs(SETTLED_PHONE);
        empty.performClick();
        waitFor(() -> empty.getVisibility() == View.GONE);
        assertEquals("WM20240601001", text(detail, R.id.tv_order_num));
    }
}
