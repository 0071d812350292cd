/*
 * Checks that the type screen, opened with a runType extra, loads three categories and their
 * children, and that tapping the second category sets shopType before that category's two children
 * load.
 */
package com.dorrivik.mptcstore.ui.mine.shop;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.dorrivik.mptcstore.AppTestCase;
import com.dorrivik.mptcstore.R;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;

public class ThreeShopTypeActivityTest extends AppTestCase {

    @Test
    public void aTappedCategoryAsksForItsChildrenWithItsShopType() {
        ThreeShopTypeActivity screen = launch(ThreeShopTypeActivity.class,
                new Intent(context(), ThreeShopTypeActivity.class).putExtra("runType", 1301));
        RecyclerView kinds = screen.findViewById(R.id.tyRecyclerView);
        RecyclerView children = screen.findViewById(R.id.mRecyclerView);
        waitFor(() -> rows(kinds) == 3 && rows(children) == 3);
        row(kinds, 1).performClick();
        // The field is read right after the click, before the wait for the children, so the tap
        // itself must set the tapped category's value.
        assertEquals(1101, (int) ReflectionHelpers.getField(screen, "shopType"));
        waitFor(() -> rows(children) == 2);
    }
}
