/*
 * Picks a shop type for the form. A record flagging 1401 marks the type field, and
 * ShopTypeActivity lists subtypes under the tab chosen in tyRecyclerView. The chosen pair returns
 * to the form as objId, is shown as top level and subtype joined by a hyphen, and clears the mark.
 */
package com.dorrivik.mptcstore.ui.login;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dorrivik.mptcstore.AppTestCase;
import com.dorrivik.mptcstore.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class ShopTypeActivityTest extends AppTestCase {

    @Test
    public void pickedTypeIsShownAndClearsItsWarning() throws Exception {
        loginAs("13800001000");
        SettledActivity form = SettledActivityTest.form("{settledGuideRecord:[1401]}");
        TextView warn = form.findViewById(R.id.tv_shop_type_warn);
        assertNotNull(warn.getCompoundDrawables()[2]);
        click(form, R.id.tv_shop_type);
        ShopTypeActivity types = opened(form, ShopTypeActivity.class);
        RecyclerView grid = types.findViewById(R.id.mRecyclerView);
        // The grid fills asynchronously, so its row count is awaited after each tab change.
        waitFor(() -> rows(grid) == 3); // 团购: 美食, 休闲娱乐, 丽人美发
        row((RecyclerView) types.findViewById(R.id.tyRecyclerView), 1).performClick(); // 外卖
        waitFor(() -> rows(grid) == 2); // 美食, 超市便利
        row(grid, 1).performClick();

        assertEquals(3, shadowOf(types).getResultIntent().getIntExtra("objId", 0));
        returnResult(form, types);
        assertEquals("外卖-超市便利", text(form, R.id.tv_shop_type));
        assertNull(warn.getCompoundDrawables()[2]);
    }
}
