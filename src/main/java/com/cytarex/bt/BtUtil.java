package com.cytarex.bt;

import android.bluetooth.BluetoothAdapter;

/**
 * Bluetooth checks.
 */
public class BtUtil {

    /** True only when the device has an adapter and Bluetooth is on. */
    public static boolean isOpen(BluetoothAdapter adapter) {
        return adapter != null && adapter.isEnabled();
    }
}
