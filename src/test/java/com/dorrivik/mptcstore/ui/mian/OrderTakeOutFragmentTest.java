/*
 * Robolectric tests of the take-out orders tab, opened with code 1101. They accept an order from
 * the list, approve and refuse refunds, and recreate the activity before the badge count arrives.
 * The open helper fills the shared orders and list fields that the tests then use. The detail
 * helper reads an order back from the server, so the tests can check stored state as well as the
 * screen.
 */
package com.dorrivik.mptcstore.ui.mian;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ScrollView;

import com.dorrivik.core.widget.UploadPopupwindow;
import com.dorrivik.mptcstore.AppTestCase;
import com.dorrivik.mptcstore.R;
import com.dorrivik.mptcstore.been.OrderDetail;
import com.dorrivik.mptcstore.http.RetrofitFactory;
import com.dorrivik.mptcstore.ui.order.takeout.TakeOutOrderDetailActivity;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class OrderTakeOutFragmentTest extends AppTestCase {

    /**
     * The tab and its list are set by open, so each test must call it before using them.
     */
    private Fragment orders;
    private RecyclerView list;

    /** The take-out orders tab with its first page, or its first two pages. */
    private void open(boolean twoPages) throws Exception {
        orders = ordersTab(1101);
        View tab = orders.getView();
        list = tab.findViewById(R.id.mRecyclerView);
        // The first page and the badge are both awaited, so later clicks start from a screen whose
        // loads are finished.
        waitFor(() -> rows(list) == 10 && "3".equals(text(tab, R.id.tv_clicle)));
        if (twoPages) {
            // Scrolling to the bottom loads the second page, which holds the refund rows
            // WM20240530002 and WM20240530003.
            scrollToBottom((ScrollView) tab.findViewById(R.id.mScrollView));
            waitFor(() -> rows(list) == 20);
        }
    }

    /**
     * Reads the order through the API rather than the screen, so the assertions check what the
     * server stored.
     */
    private static OrderDetail detail(String orderNo) throws Exception {
        return RetrofitFactory.getInstance(context()).getOrderDetail(orderNo).execute().body().getData();
    }

    @Test
    public void acceptFromTheList() throws Exception {
        open(false);
        View row = rowOf(list, "WM20240601001");
        assertEquals("确认订单", text(row, R.id.tv_right));
        assertEquals("成功接单", toastAfter(() -> row.findViewById(R.id.tv_right).performClick()));
        waitFor(() -> "已接单".equals(text(rowOf(list, "WM20240601001"), R.id.tv_order_status)));
        // Once the order is accepted, its row no longer shows the confirm button.
        assertFalse(rowOf(list, "WM20240601001").findViewById(R.id.tv_right).isShown());
        // 1201 is the same status code the tests send through statusOperate to accept an order.
        assertEquals(1201, detail("WM20240601001").getOrderStatus());

        // the other two waiting orders are accepted elsewhere: back on the tab, the badge goes
        for (String orderNo : new String[]{"WM20240601002", "WM20240601003"}) {
            assertTrue(RetrofitFactory.getInstance(context()).statusOperate(orderNo, 1201).execute().body().success);
        }
        // Only the badge count has to refresh on resume: the loop accepted the two remaining
        // waiting orders on the server alone.
        launched.pause().resume();
        waitFor(() -> orders.getView().findViewById(R.id.tv_clicle).getVisibility() == View.GONE);
    }

    @Test
    public void turnedBeforeTheBadgeCountComes() throws Exception {
        MainActivity main = startMain(1101);
        synchronized (server) { // the backend answers once the phone is turned
            // The home tab is selected and the activity recreated while the count request is still
            // unanswered, so the new tab has to fetch and show the count itself.
            click(main, R.id.radio_home);
            launched.recreate();
        }
        View tab = shown((MainActivity) launched.get()).getView();
        waitFor(() -> "3".equals(text(tab, R.id.tv_clicle)));
        // There are no assertions after this point, so the test fails only if the late answer for
        // the destroyed tab throws.
        Thread.sleep(200);
        idle(); // the answer to the gone tab has come too
    }

    @Test
    public void approveRefundThenTheServerRefusesARepeat() throws Exception {
        open(true);
        View row = rowOf(list, "WM20240530002");
        // The right-hand button of a row with a pending refund approves the refund.
        assertEquals("确认退款", text(row, R.id.tv_right));
        View approve = row.findViewById(R.id.tv_right);
        assertEquals("已同意退款", toastAfter(approve::performClick));
        // Status 1502 is what the server stores after the approval.
        assertEquals(1502, detail("WM20240530002").getOrderStatus());
        // The same view is clicked again; the server refuses because no pending request is left,
        // and its message is shown as a toast.
        assertEquals("该订单没有待处理的退款申请", toastAfter(approve::performClick));
    }

    @Test
    public void refuseRefundWithAReason() throws Exception {
        open(true);
        rowOf(list, "WM20240530003").findViewById(R.id.tv_left).performClick();
        waitFor(() -> ReflectionHelpers.getField(orders, "popupwindow") != null);
        UploadPopupwindow popup = ReflectionHelpers.getField(orders, "popupwindow");
        View content = popup.getContentView();
        RecyclerView reasons = content.findViewById(R.id.mRecyclerView);
        // The refusal popup lists four reasons.
        assertEquals(4, rows(reasons));
        // Confirming before a reason is ticked gives a prompt instead of a request.
        assertEquals("请选择拒绝原因", toastAfter(() -> content.findViewById(R.id.tv_ok).performClick()));
        assertEquals("已与用户协商一致", text(row(reasons, 2), R.id.radio));
        row(reasons, 2).performClick();
        assertEquals("已拒绝退款", toastAfter(() -> content.findViewById(R.id.tv_ok).performClick()));
        // A successful refusal closes the popup.
        assertFalse(popup.isShowing());

        rowOf(list, "WM20240530003").performClick();
        TakeOutOrderDetailActivity shown = opened(orders.getActivity(), TakeOutOrderDetailActivity.class);
        waitFor(() -> "已拒绝退款".equals(text(shown, R.id.tv_order_status)));
        // The detail screen shows the chosen reason as a suffix of the refund description.
        assertTrue(text(shown, R.id.tv_refundDesc).endsWith("（商家拒绝：已与用户协商一致）"));
    }
}
