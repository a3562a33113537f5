/*
 * Looks up the Bluetooth adapter once at construction and answers whether Bluetooth exists and is
 * switched on, treating a missing manager and a missing adapter alike.
 */
package com.zalsalin.voice.devicemanagement.common;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.zalsalin.voice.devicemanagement.NLog;

public class OsBluetoothHelper {

    private final BluetoothAdapter mAdapter;

    public OsBluetoothHelper(Context context, NLog log) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // A null adapter stands for a device without Bluetooth; both queries below test it first,
        // so neither throws there.
        this.mAdapter = null == manager ? null : manager.getAdapter();
    }

    /**
     * Whether the device has a Bluetooth adapter.
     */
    public boolean isSupported() {
        return null != mAdapter;
    }

    /**
     * Whether the device's Bluetooth adapter is on.
     */
    public boolean isEnabled() {
        return null != mAdapter && mAdapter.isEnabled();
    }
}
