/*
 * Chooses the shop address on the map screen. A keyword search lists places and drops one marker
 * per result, and picking one returns region and street to the form. Saving then stores a region
 * record whose area name matches the picked district, together with the place's latitude and
 * longitude.
 */
package com.dorrivik.mptcstore.ui.map;

import android.support.v7.widget.RecyclerView;

import com.amap.api.maps2d.MapView;
import com.dorrivik.mptcstore.AppTestCase;
import com.dorrivik.mptcstore.R;
import com.dorrivik.mptcstore.been.SettledStatus;
import com.dorrivik.mptcstore.ui.login.SettledActivity;
import com.dorrivik.mptcstore.ui.login.SettledActivityTest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class MapLocationActivityTest extends AppTestCase {

    @Test
    public void searchedPlaceFillsTheAddressInAKnownRegion() throws Exception {
        loginAs("13800001000");
        SettledActivity form = launch(SettledActivity.class);
        click(form, R.id.tv_address);
        MapLocationActivity map = opened(form, MapLocationActivity.class);
        type(map, R.id.et_search, "广场");
        click(map, R.id.tv_search);
        RecyclerView list = map.findViewById(R.id.mRecyclerView);
        waitFor(() -> rows(list) == 2); // 天河城广场, 武林广场
        assertEquals(2, ((MapView) map.findViewById(R.id.map)).getMap().getMarkers().size());
        // Row 1 is the second result, 武林广场, which is why the address comes back in Hangzhou.
        row(list, 1).performClick();

        returnResult(form, map);
        assertEquals("浙江省杭州市拱墅区", text(form, R.id.tv_address));
        assertEquals("杭州市拱墅区体育场路", text(form, R.id.et_address_detail));
        assertEquals("保存成功", toastAfter(() -> click(form, R.id.tv_right)));
        SettledStatus sent = SettledActivityTest.info();
        assertEquals("拱墅区", sent.getRegionRecord().getAreaName());
        assertEquals("30.2715", sent.getLatitude());
        assertEquals("120.163", sent.getLongitude());
    }
}
