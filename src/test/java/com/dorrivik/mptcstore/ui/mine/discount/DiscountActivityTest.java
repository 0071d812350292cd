/*
 * Robolectric tests of the full-discount list and its add and edit screen for the settled owner.
 * They cover row text, paging, pull to refresh, adding, editing and deleting after a confirm. One
 * test also covers a delete answered after a refresh. The stored helper reads the discounts back
 * from the server, and title reads a row only when it is laid out.
 */
package com.dorrivik.mptcstore.ui.mine.discount;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dorrivik.mptcstore.AppTestCase;
import com.dorrivik.mptcstore.R;
import com.dorrivik.mptcstore.been.DiscountList;
import com.dorrivik.mptcstore.http.AjaxParams;
import com.dorrivik.mptcstore.http.RetrofitFactory;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
public class DiscountActivityTest extends AppTestCase {

    /**
     * A page size of 20 covers all 12 stored discounts in one request.
     */
    private static List<DiscountList.DataBean> stored() throws Exception {
        AjaxParams p = new AjaxParams();
        p.put("pageNo", 1);
        p.put("pageSize", 20);
        return RetrofitFactory.getInstance(context()).getFullDiscount(p.getUrlParams()).execute().body().getData().getData();
    }

    private static DiscountActivity openList() throws Exception {
        loginAs(SETTLED_PHONE);
        DiscountActivity screen = launch(DiscountActivity.class);
        // The first page holds 10 of the 12 discounts.
        waitFor(() -> rows(screen.mRecyclerView) == 10);
        return screen;
    }

    /** The title a row shows, null while the row is not laid out. */
    private static String title(DiscountActivity screen, int position) {
        // The holder is null for a position that is not laid out, so the waits can poll this
        // without failing.
        RecyclerView.ViewHolder h = screen.mRecyclerView.findViewHolderForAdapterPosition(position);
        return h == null ? null : text(h.itemView, R.id.tv_title);
    }

    @Test
    public void listShowsRowsRefreshesOnPullAndPagesAtTheBottom() throws Exception {
        DiscountActivity screen = openList();
        View first = row(screen.mRecyclerView, 0);
        // Row 0 lacks Sunday and excludes discounted goods; row 1 is usable every day, and row 2
        // allows discounted goods.
        assertEquals("满 ¥300.0减 ¥60.0", text(first, R.id.tv_title));
        assertEquals("周一、周二、周三、周四、周五、周六可用", text(first, R.id.tv_time));
        assertEquals("打折商品不可用", text(first, R.id.tv_isUserfull));
        assertEquals("每天可用", text(row(screen.mRecyclerView, 1), R.id.tv_time));
        assertEquals("打折商品可用", text(row(screen.mRecyclerView, 2), R.id.tv_isUserfull));

        scrollToBottom(screen.mScrollView);
        // The second page adds the last 2 rows, giving 12.
        waitFor(() -> rows(screen.mRecyclerView) == 12);

        // Discount 12 is deleted on the server alone; after the pull only the first page reloads,
        // so there are 10 rows and the old row 1 (250/45) comes first.
        RetrofitFactory.getInstance(context()).delFullDiscount(12).execute();
        refresh(screen.mVpSwipeRefreshLayout);
        waitFor(() -> rows(screen.mRecyclerView) == 10 && "满 ¥250.0减 ¥45.0".equals(title(screen, 0)));
    }

    @Test
    public void addChecksAmountsAndTheListShowsTheNewDiscount() throws Exception {
        DiscountActivity screen = openList();
        click(screen, R.id.tv_add_discount);
        AddDiscountActivity add = opened(screen, AddDiscountActivity.class);
        // Amounts are checked before the time, so the empty form reports the missing amount first.
        assertEquals("请输入满减价格", toastAfter(() -> click(add, R.id.tv_right)));
        type(add, R.id.et_full, "88");
        type(add, R.id.et_sub, "8");
        assertEquals("请选择优惠时间", toastAfter(() -> click(add, R.id.tv_right)));
        click(add, R.id.tv_isLimit);
        // Type 2 in the limit popup later shows as 打折商品可用.
        click(popup(add, "popupwindow2"), R.id.tv_type2);
        click(add, R.id.tv_time);
        // Ticking boxes 1 and 3 and confirming gives 周一、周三.
        click(popup(add, "popupwindow2"), R.id.checkbox_1, R.id.checkbox_3, R.id.tv_ok);
        assertEquals("周一、周三", text(add, R.id.tv_time));
        assertEquals("添加成功", toastAfter(() -> click(add, R.id.tv_right)));

        // Hands the add screen's result back to the list, which must then show the new discount as
        // row 0.
        returnResult(screen, add);
        waitFor(() -> "满 ¥88.0减 ¥8.0".equals(title(screen, 0)));
        View first = row(screen.mRecyclerView, 0);
        assertEquals("周一、周三可用", text(first, R.id.tv_time));
        assertEquals("打折商品可用", text(first, R.id.tv_isUserfull));
    }

    @Test
    public void editOpensFilledInAndTheRowComesBackThroughEventBus() throws Exception {
        DiscountActivity screen = openList();
        row(screen.mRecyclerView, 1).findViewById(R.id.tv_remake).performClick();
        AddDiscountActivity edit = opened(screen, AddDiscountActivity.class);
        // The editor opens filled with row 1's values: full amount 250.0, every weekday and
        // discounted goods excluded.
        assertEquals("250.0", text(edit, R.id.et_full));
        assertEquals("周一、周二、周三、周四、周五、周六、周日", text(edit, R.id.tv_time));
        assertEquals("打折商品不可用", text(edit, R.id.tv_isLimit));
        type(edit, R.id.et_sub, "40");
        assertEquals("修改成功", toastAfter(() -> click(edit, R.id.tv_right)));
        // The list never reloads after the edit, so the changed title in row 1 must come from the
        // event the editor posts.
        waitFor(() -> "满 ¥250.0减 ¥40.0".equals(title(screen, 1)));
        // The stored discount at index 1 now has a discount of 40.
        assertEquals(40.0, stored().get(1).getPriceDiscount(), 0);
    }

    @Test
    public void deleteAfterConfirmRemovesTheRowAndTheStoredDiscount() throws Exception {
        DiscountActivity screen = openList();
        View first = row(screen.mRecyclerView, 0);
        assertEquals("删除成功", toastAfter(() -> confirm(first, R.id.tv_delete)));
        // Row 0 is removed locally: 9 rows remain, with the old row 1 now first.
        waitFor(() -> rows(screen.mRecyclerView) == 9 && "满 ¥250.0减 ¥45.0".equals(title(screen, 0)));
        // Of the 12 stored discounts, 11 remain.
        assertEquals(11, stored().size());
    }

    @Test
    public void aDeleteAnsweredAfterAPullLeavesTheReloadedRows() throws Exception {
        DiscountActivity screen = openList();
        View first = row(screen.mRecyclerView, 0);
        assertEquals("删除成功", toastAfter(() -> {
            // The pull starts before the delete is answered, so the answer arrives after the list
            // has been reloaded.
            confirm(first, R.id.tv_delete);
            refresh(screen.mVpSwipeRefreshLayout);
        }));
        // The reloaded first page keeps 10 rows, so the late delete answer removes no further row
        // from it.
        waitFor(() -> rows(screen.mRecyclerView) == 10 && "满 ¥250.0减 ¥45.0".equals(title(screen, 0)));
    }
}
