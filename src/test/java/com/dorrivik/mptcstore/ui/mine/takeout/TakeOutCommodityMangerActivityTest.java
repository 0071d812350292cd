/*
 * Tests the takeout goods screen, whose expandable list shows categories as groups and their
 * dishes as children. firstGroupOpen is the shared start: it logs in, waits for the four
 * categories and expands the first. The tests then shelve, delete and edit dishes, reorder
 * categories through the class manager, and confirm two deletes before either answer comes back.
 */
package com.dorrivik.mptcstore.ui.mine.takeout;

import android.content.Intent;
import android.widget.ExpandableListView;

import com.dorrivik.mptcstore.AppTestCase;
import com.dorrivik.mptcstore.R;
import com.dorrivik.mptcstore.been.ClassListItem;
import com.dorrivik.mptcstore.been.Commodity;
import com.dorrivik.mptcstore.http.RetrofitFactory;
import com.dorrivik.mptcstore.ui.mine.classmanager.ClassManagerActivity;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class TakeOutCommodityMangerActivityTest extends AppTestCase {

    /** The goods screen of the settled owner with its first category opened. */
    private static TakeOutCommodityMangerActivity firstGroupOpen() throws Exception {
        loginAs(SETTLED_PHONE);
        TakeOutCommodityMangerActivity screen = launch(TakeOutCommodityMangerActivity.class);
        ExpandableListView list = screen.mExListView;
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 4);
        // performItemClick at flat position 0 expands group 0; more than two visible children
        // means the group row plus at least two dish rows.
        list.performItemClick(null, 0, 0);
        waitFor(() -> list.isGroupExpanded(0) && list.getChildCount() > 2);
        return screen;
    }

    @Test
    public void groupsExpandToGoodsThatShelveDeleteAndOpenTheEditor() throws Exception {
        TakeOutCommodityMangerActivity screen = firstGroupOpen();
        ExpandableListView list = screen.mExListView;
        // Child view 0 is the group header, so the dishes start at view 1.
        assertEquals("招牌牛肉面", text(list.getChildAt(1), R.id.tv_name));
        assertEquals("￥18.0", text(list.getChildAt(1), R.id.tv_price));

        assertEquals("已下架", toastAfter(() -> confirm(list.getChildAt(1), R.id.tv_self)));
        // The same button then shows the label for putting the dish back on the shelf.
        waitFor(() -> "上架".equals(text(list.getChildAt(1), R.id.tv_self)));
        assertEquals("删除成功", toastAfter(() -> confirm(list.getChildAt(2), R.id.tv_delete)));
        // Category 1 is read straight from the server: one dish is left and it is off the shelf,
        // so the delete removed the second dish and not the shelved one.
        List<Commodity> goods = RetrofitFactory.getInstance(context()).getCommodityList(1).execute().body().getData();
        assertEquals(1, goods.size());
        assertFalse(goods.get(0).isShelf());

        list.getChildAt(0).findViewById(R.id.tv_add_commodity).performClick();
        // The header's add button passes the group's category id 1 to the editor, while a dish's
        // edit button passes the dish itself as a serializable extra.
        assertEquals(1, started(screen, AddCommodityActivity.class).getIntExtra("categoryId", 0));
        list.getChildAt(1).findViewById(R.id.tv_reset).performClick();
        Intent edit = started(screen, AddCommodityActivity.class);
        assertEquals("招牌牛肉面", ((Commodity) edit.getSerializableExtra("commodity")).getName());
    }

    @Test
    public void anOpenGroupShowsNoOtherCategorysGoodsAfterAReorder() throws Exception {
        TakeOutCommodityMangerActivity screen = firstGroupOpen();
        ExpandableListView list = screen.mExListView;

        click(screen, R.id.tv_right);
        ClassManagerActivity classes = opened(screen, ClassManagerActivity.class);
        // objId 4 with sortNum 1 moves that category to the front; the change is sent to the
        // server before the class screen closes, so the goods screen reloads the new order.
        ConcurrentHashMap<String, Object> drinksFirst = new ConcurrentHashMap<>();
        drinksFirst.put("objId", 4);
        drinksFirst.put("sortNum", 1);
        RetrofitFactory.getInstance(context()).editClass(drinksFirst).execute();
        click(classes, R.id.tv_right);
        returnResult(screen, classes);
        // The first group's name shows that the reloaded order has reached the adapter.
        waitFor(() -> "饮品".equals(((ClassListItem) list.getExpandableListAdapter().getGroup(0)).getName()));
        // 饮品's goods are not loaded yet; 热销推荐's goods must not stand under it
        assertEquals(0, list.getExpandableListAdapter().getChildrenCount(0));
    }

    @Test
    public void twoDeletesConfirmedBeforeTheFirstAnswerRemoveBothGoods() throws Exception {
        TakeOutCommodityMangerActivity screen = firstGroupOpen();
        ExpandableListView list = screen.mExListView;
        // confirmBoth confirms both rows before the first answer comes, and both dishes must go,
        // leaving group 0 with no children.
        confirmBoth(list.getChildAt(1), list.getChildAt(2), R.id.tv_delete);
        waitFor(() -> list.getExpandableListAdapter().getChildrenCount(0) == 0);
    }
}
