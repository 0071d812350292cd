/*
 * Robolectric tests of the group-buy goods manager for the settled owner. Both tests open the
 * first group. One unshelves and deletes goods and checks the server, then opens the editor for a
 * row and for a new deal. The other confirms two deletes before the first is answered and expects
 * both goods gone.
 */
package com.dorrivik.mptcstore.ui.mine.groupbuy;

import android.widget.ExpandableListView;

import com.dorrivik.mptcstore.AppTestCase;
import com.dorrivik.mptcstore.R;
import com.dorrivik.mptcstore.been.GBCommodityList;
import com.dorrivik.mptcstore.http.RetrofitFactory;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class GroupBuyManagerActivityTest extends AppTestCase {

    /** The group-buy goods screen of the settled owner with its first group opened. */
    private static GroupBuyManagerActivity firstGroupOpen() throws Exception {
        loginAs(SETTLED_PHONE);
        GroupBuyManagerActivity screen = launch(GroupBuyManagerActivity.class);
        ExpandableListView list = screen.mExListView;
        // The settled owner has two groups.
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 2);
        // Clicking group 0 expands it; more than two children means its goods rows are laid out
        // below the header.
        list.performItemClick(null, 0, 0);
        waitFor(() -> list.getChildCount() > 2);
        return screen;
    }

    @Test
    public void listShelvesDeletesAndOpensTheEditor() throws Exception {
        GroupBuyManagerActivity screen = firstGroupOpen();
        ExpandableListView list = screen.mExListView;
        // Child 0 is the group header, so child 1 is the first goods row.
        assertEquals("双人超值套餐", text(list.getChildAt(1), R.id.tv_name));

        // The first goods row is taken off the shelf and the second deleted, each after a confirm.
        assertEquals("已下架", toastAfter(() -> confirm(list.getChildAt(1), R.id.tv_self)));
        assertEquals("删除成功", toastAfter(() -> confirm(list.getChildAt(2), R.id.tv_delete)));
        List<GBCommodityList.GoodsBean> goods = RetrofitFactory.getInstance(context()).getGBCommodityList().execute().body().getData().get(0).getGoods();
        // One goods item remains on the server, and it is now off the shelf.
        assertEquals(1, goods.size());
        assertFalse(goods.get(0).isShelf());

        list.getChildAt(1).findViewById(R.id.tv_reset).performClick();
        // The edit button starts the editor with the row's objId, here 1.
        assertEquals(1, started(screen, AddGroupbuyCommodityActivity.class).getIntExtra("objId", 0));
        click(screen, R.id.tv_right);
        // The title bar button also starts the editor.
        started(screen, AddGroupbuyCommodityActivity.class);
    }

    @Test
    public void twoDeletesConfirmedBeforeTheFirstAnswerRemoveBothGoods() throws Exception {
        GroupBuyManagerActivity screen = firstGroupOpen();
        ExpandableListView list = screen.mExListView;
        // Both deletes are confirmed before either answer comes back, and group 0 must end up with
        // no goods.
        confirmBoth(list.getChildAt(1), list.getChildAt(2), R.id.tv_delete);
        waitFor(() -> list.getExpandableListAdapter().getChildrenCount(0) == 0);
    }
}
