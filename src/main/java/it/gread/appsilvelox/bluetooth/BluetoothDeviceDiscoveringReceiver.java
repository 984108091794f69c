package it.gread.appsilvelox.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import it.gread.appsilvelox.ConnectActivity;

/**
 * Registered for BluetoothDevice.ACTION_FOUND while scanning; hands each found device to the
 * connect screen, which lists it.
 */
public class BluetoothDeviceDiscoveringReceiver extends BroadcastReceiver {

    private final ConnectActivity mActivity;

    public BluetoothDeviceDiscoveringReceiver(ConnectActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        mActivity.addIfNotExist(device);
    }
}
