/*
 * Sends a ready-made command byte array over an insecure RFCOMM socket to a Bluetooth printer
 * found by MAC address. Problems are reported as toasts posted through the Activity's UI thread.
 */
package com.zenvitor;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

public class Printer {
    private final Activity activity;

    public Printer(Activity context) {
        this.activity = context;
    }

    /**
     * Blocks during connect and for a 300 ms pause after the write, so call it off the UI thread.
     * When Soldier.isEmpty reports the address empty, only a toast is shown.
     */
    public void print(String macAddress, byte[] cmdBytes) {
        if (Soldier.isEmpty(macAddress)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Soldier.showToast(activity, "请选择蓝牙打印机");
                }
            });
            return;
        }

        UUID BLUETOOTHOT_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        //判断蓝牙是否开启
        if (!mBluetoothAdapter.isEnabled()) {
            mBluetoothAdapter.enable();
        }
        BluetoothDevice mDevice = mBluetoothAdapter.getRemoteDevice(macAddress);
        BluetoothSocket mSocket = null;
        OutputStream os = null;
        try {
            mSocket = mDevice.createInsecureRfcommSocketToServiceRecord(BLUETOOTHOT_UUID);
            mSocket.connect();
            try {
                if (mSocket.isConnected()) {
                    os = mSocket.getOutputStream();
                    os.write(cmdBytes, 0, cmdBytes.length);
                    os.flush();
                    Thread.sleep(300);
                    mSocket.close();
                }
            } catch (IOException e) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Soldier.showToast(activity, "打印失败，联系管理员");
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Soldier.showToast(activity, "连接打印机失败，请打开蓝牙后重试");
                }
            });
        } finally {
            // Closes the socket on every path, including after a failed connect.
            if (mSocket != null) {
                try {
                    mSocket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
