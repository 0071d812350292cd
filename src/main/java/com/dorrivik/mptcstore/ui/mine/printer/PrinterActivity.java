/*
 * Shows the printer name and address last saved through UserUtils, and opens BluetoothDeviceList
 * when tv_choose is tapped. A successful pick is relayed to this activity's own caller and the
 * screen closes.
 */
package com.dorrivik.mptcstore.ui.mine.printer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dorrivik.mptcstore.R;
import com.dorrivik.mptcstore.base.CTBaseActivity;
import com.dorrivik.mptcstore.base.UserUtils;

/**
 * 打印机: shows the connected printer. A device picked here is handed back unchanged, so the
 * caller opens it like a choice from BluetoothDeviceList.
 */
public class PrinterActivity extends CTBaseActivity {
    private static final int CHOOSE_DEVICE = 1;

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_address)
    TextView tvAddress;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_printer;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        tvTitle.setText("打印机");
        // Both values are read once while the views are set up, so the screen shows the saved
        // printer as of its creation. A pick made here does not refresh them, because the activity
        // finishes instead.
        tvName.setText(UserUtils.getPrintDeviceName(this));
        tvAddress.setText(UserUtils.getPrintDevice(this));
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void initData() {

    }

    @OnClick({R.id.tv_back, R.id.tv_choose})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_choose:
                startActivityForResult(new Intent(this, BluetoothDeviceList.class), CHOOSE_DEVICE);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or any other request code, leaves the screen open with its current
        // values.
        if (requestCode == CHOOSE_DEVICE && resultCode == RESULT_OK) {
            // The device list's Intent, holding EXTRA_DEVICE_ADDRESS and EXTRA_DEVICE_NAME,
            // becomes this activity's result as is.
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
