/*
 * Sends one byte array to a Bluetooth printer by opening a fresh RFCOMM socket on each call, with
 * no queue or state shared between calls. Results are reported through toasts posted with
 * runOnUiThread, so they show on the UI thread whichever thread calls print.
 */
package com.cytarex.print;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.zenvitor.Soldier;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

public class Printer {
    private final Activity activity;

    public Printer(Activity activity) {
        this.activity = activity;
    }

    public void print(String address, byte[] bytes) {

        if (Soldier.isEmpty(address)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Soldier.showToast(activity, "请选择蓝牙打印机");
                }
            });
            return;
        }

        // Standard Serial Port Profile UUID used for RFCOMM printers.
        UUID PRINTER_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

        // enable() only starts turning the radio on, so the connect below can still fail and land
        // in the outer IOException catch.
        if (!adapter.isEnabled()) {
            adapter.enable();
        }

        // 打印机设备
        BluetoothDevice device = adapter.getRemoteDevice(address);

        // create socket
        BluetoothSocket socket = null;
        OutputStream os;
        try {
            // Insecure RFCOMM does not require an authenticated pairing.
            socket = device.createInsecureRfcommSocketToServiceRecord(PRINTER_UUID);

            socket.connect();
            try {
                if (socket.isConnected()) {

                    os = socket.getOutputStream();
                    os.write(bytes, 0, bytes.length);
                    os.flush();
                    Thread.sleep(300);
                    socket.close();
                }
            } catch (IOException e) {

                // An IOException from writing gets a toast. Any other exception, such as a null
                // bytes array or an interrupted sleep, is only printed.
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
            // Runs on every path, so the socket is closed even when connect fails; close errors
            // are ignored.
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
        }

    }
}
