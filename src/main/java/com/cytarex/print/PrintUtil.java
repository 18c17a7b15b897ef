package com.cytarex.print;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The saved Bluetooth printers, as the web page stores them through PluginStorage in the "soldier"
 * preferences: the default printer and the code-shelves printer. A printer never saved gives "".
 */
public class PrintUtil {

    private static String read(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences("soldier", Context.MODE_PRIVATE);
        return sp.getString(key, "");
    }

    public static String getDefaultBluetoothDeviceName(Context context) {
        return read(context, "default_bluetooth_device_name");
    }

    public static String getDefaultBluethoothDeviceAddress(Context context) {
        return read(context, "default_bluetooth_device_address");
    }

    public static String getCodeShelvesBluetoothDeviceName(Context context) {
        return read(context, "code_shelves_bluetooth_device_name");
    }

    public static String getCodeShelvesBluetoothDeviceAddress(Context context) {
        return read(context, "code_shelves_bluetooth_device_address");
    }
}
