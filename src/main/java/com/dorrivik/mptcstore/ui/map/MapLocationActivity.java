/*
 * Lets the user pick a shop address. A keyword search runs through PoiSearch, and onPoiSearched
 * fills the list, centres the map on the first hit and marks every hit. Tapping a row returns that
 * place's region names, title, snippet, area code and coordinates with RESULT_OK and closes the
 * screen. Back finishes without a result. The MapView must receive each lifecycle call (create,
 * resume, pause, save, destroy) from the overrides below, or the map will not draw or release its
 * resources.
 */
package com.dorrivik.mptcstore.ui.map;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.dorrivik.mptcstore.R;
import com.dorrivik.mptcstore.base.CTBaseActivity;
import com.pacific.adapter.RecyclerAdapter;
import com.pacific.adapter.RecyclerAdapterHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择店铺地址: searches places by keyword and returns the tapped one to SettledActivity
 * (ProvinceName, CityName, AdName, title, snippet, areaId as a String, latitude, longitude).
 */
public class MapLocationActivity extends CTBaseActivity implements PoiSearch.OnPoiSearchListener {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.et_search)
    EditText etSearch;
    @BindView(R.id.map)
    MapView mapView;
    @BindView(R.id.mRecyclerView)
    RecyclerView mRecyclerView;

    private AMap aMap;
    private RecyclerAdapter<PoiItem> adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_map_location;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        tvTitle.setText("选择地址");
        // onCreate must run on the MapView before getMap() is used.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
    }

    @Override
    protected void initEvent() {
        // Rows call back through this listener with their position, and the result is built from
        // the adapter's current list at that position.
        final OnItemClickLisenter listener = new OnItemClickLisenter() {
            @Override
            public void onItemClick(int position) {
                PoiItem item = adapter.getAll().get(position);
                LatLonPoint point = item.getLatLonPoint();
                Intent data = new Intent();
                data.putExtra("ProvinceName", item.getProvinceName());
                data.putExtra("CityName", item.getCityName());
                data.putExtra("AdName", item.getAdName());
                data.putExtra("title", item.getTitle());
                data.putExtra("snippet", item.getSnippet());
                // The area code goes out as a String under "areaId". Latitude and longitude are
                // doubles.
                data.putExtra("areaId", item.getAdCode());
                data.putExtra("latitude", point.getLatitude());
                data.putExtra("longitude", point.getLongitude());
                setResult(RESULT_OK, data);
                finish();
            }
        };
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RecyclerAdapter<PoiItem>(this, R.layout.item_name_address, new ArrayList<PoiItem>()) {
            @Override
            protected void convert(final RecyclerAdapterHelper helper, PoiItem item) {
                helper.setText(R.id.tv_name, item.getTitle());
                // The address line joins province, city, district and snippet with no separator
                // between them.
                helper.setText(R.id.tv_address, item.getProvinceName() + item.getCityName() + item.getAdName() + item.getSnippet());
                helper.getItemView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemClick(helper.getAdapterPosition());
                    }
                });
            }
        };
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    protected void initData() {

    }

    @OnClick({R.id.tv_back, R.id.tv_search})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_search:
                String keyword = etSearch.getText().toString().trim();
                if (TextUtils.isEmpty(keyword)) {
                    showToast("请输入地址关键字");
                    return;
                }
                // The dialog stays open until onPoiSearched runs, or until building or starting
                // the search throws.
                showProgressDialog();
                try {
                    // The query uses only the keyword. The other two arguments are left empty.
                    PoiSearch poiSearch = new PoiSearch(this, new PoiSearch.Query(keyword, "", ""));
                    poiSearch.setOnPoiSearchListener(this);
                    poiSearch.searchPOIAsyn();
                } catch (Exception e) {
                    dismissProgressDialog();
                    showToast("搜索失败");
                }
                break;
        }
    }

    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        dismissProgressDialog();
        // The old rows are cleared first, so a failed or empty search leaves an empty list instead
        // of stale results.
        adapter.clear();
        // 1000 is the search service's success code.
        List<PoiItem> poiItems = rCode == 1000 && result != null ? result.getPois() : null;
        if (poiItems == null || poiItems.isEmpty()) {
            showToast("没有找到相关地址");
            return;
        }
        adapter.addAll(poiItems);
        // The map centres on the first place and marks every result.
        LatLonPoint first = poiItems.get(0).getLatLonPoint();
        // Zoom level 15 with no tilt and no rotation.
        aMap.moveCamera(CameraUpdateFactory.newCameraPosition(
                new CameraPosition(new LatLng(first.getLatitude(), first.getLongitude()), 15, 0, 0)));
        for (PoiItem item : poiItems) {
            LatLonPoint point = item.getLatLonPoint();
            aMap.addMarker(new MarkerOptions().position(new LatLng(point.getLatitude(), point.getLongitude())));
        }
    }

    /**
     * Required by the listener interface. This screen only starts keyword searches, which report
     * to onPoiSearched.
     */
    @Override
    public void onPoiItemSearched(PoiItem item, int rCode) {

    }

    /**
     * The remaining overrides pass each lifecycle call on to the MapView, which needs them to
     * manage its drawing and memory.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }
}
