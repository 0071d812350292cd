/*
 * Lists the adapter's bonded devices, one row each with name and address, and turns a tap into the
 * activity result. The tapped device's address and name go back in an Intent with RESULT_OK, and
 * the screen closes. With no Bluetooth adapter or nothing paired, the list is empty and a toast
 * says so.
 */
package com.dorrivik.mptcstore.ui.mine.printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dorrivik.mptcstore.R;
import com.dorrivik.mptcstore.base.CTBaseActivity;
import com.pacific.adapter.RecyclerAdapter;
import com.pacific.adapter.RecyclerAdapterHelper;

import java.util.ArrayList;
import java.util.Set;

/**
 * Lists the paired Bluetooth devices; the tapped one is returned with RESULT_OK as
 * EXTRA_DEVICE_ADDRESS / EXTRA_DEVICE_NAME for BluetoothOperation.open.
 */
public class BluetoothDeviceList extends CTBaseActivity {
    /**
     * These keys are read back by BluetoothOperation.open. PrinterActivity passes the same Intent
     * on unchanged, so both callers depend on them.
     */
    public static final String EXTRA_DEVICE_ADDRESS = "device_address";
    public static final String EXTRA_DEVICE_NAME = "device_name";

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.mRecyclerView)
    RecyclerView mRecyclerView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bluetooth_device_list;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        tvTitle.setText("选择打印机");
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void initData() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A device with no Bluetooth adapter has no default adapter, so the null checks fall
        // through to an empty list instead of a bonded set.
        Set<BluetoothDevice> bonded = bluetoothAdapter == null ? null : bluetoothAdapter.getBondedDevices();
        // The set is copied into a list because the adapter takes a list. The rows follow whatever
        // order the set iterates in.
        ArrayList<BluetoothDevice> devices = bonded == null ? new ArrayList<BluetoothDevice>() : new ArrayList<>(bonded);
        if (devices.isEmpty()) {
            showToast("没有已配对的设备");
        }
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(new RecyclerAdapter<BluetoothDevice>(this, R.layout.item_name_address, devices) {
            @Override
            protected void convert(RecyclerAdapterHelper helper, final BluetoothDevice item) {
                helper.setText(R.id.tv_name, item.getName());
                helper.setText(R.id.tv_address, item.getAddress());
                helper.getItemView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent data = new Intent();
                        data.putExtra(EXTRA_DEVICE_ADDRESS, item.getAddress());
                        data.putExtra(EXTRA_DEVICE_NAME, item.getName());
                        // Only a tapped row sets a result. Leaving through the back button
                        // finishes without one, so the caller gets RESULT_CANCELED and no data.
                        setResult(RESULT_OK, data);
                        finish();
                    }
                });
            }
        });
    }

    @OnClick(R.id.tv_back)
    public void onViewClicked() {
        finish();
    }
}
