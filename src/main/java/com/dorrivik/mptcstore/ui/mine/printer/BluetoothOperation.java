package com.dorrivik.mptcstore.ui.mine.printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.Fragment;

import com.android.print.sdk.PrinterInstance;
import com.dorrivik.mptcstore.base.UserUtils;

/**
 * Bluetooth printer connection. Device choices come back to the fragment's onActivityResult
 * (request codes 1 = device, 2 = Bluetooth enabled), which hands them to open(). The printer
 * reports to the handler: 101 connected, 102 failed, 103 disconnected.
 */
public class BluetoothOperation implements IPrinterOpertion {
    public static final int CONNECT_DEVICE = 1;
    public static final int ENABLE_BT = 2;

    private final Context context;
    private final Handler handler;
    private final Fragment fragment;
    private PrinterInstance mPrinter;

    public BluetoothOperation(Context context, Handler handler, Fragment fragment) {
        this.context = context;
        this.handler = handler;
        this.fragment = fragment;
    }

    /**
     * Asks to turn Bluetooth on first when it is off; otherwise opens the paired-device list.
     */
    @Override
    public void chooseDevice() {
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            fragment.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), ENABLE_BT);
        } else {
            fragment.startActivityForResult(new Intent(context, BluetoothDeviceList.class), CONNECT_DEVICE);
        }
    }

    @Override
    public void open(Intent data) {
        String address = data.getStringExtra(BluetoothDeviceList.EXTRA_DEVICE_ADDRESS);
        String name = data.getStringExtra(BluetoothDeviceList.EXTRA_DEVICE_NAME);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        // Saved so the next start reconnects to this printer.
        UserUtils.savePrintDevice(context, address);
        UserUtils.savePrintDeviceName(context, name);
        mPrinter = new PrinterInstance(context, device, handler);
        mPrinter.openConnection();
    }

    @Override
    public void close() {
        if (mPrinter != null) {
            mPrinter.closeConnection();
            mPrinter = null;
        }
    }

    @Override
    public PrinterInstance getPrinter() {
        return mPrinter;
    }
}
