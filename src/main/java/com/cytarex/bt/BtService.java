package com.cytarex.bt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import com.cytarex.BlueUseType;
import com.cytarex.util.ToastUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

/**
 * One RFCOMM (serial port profile) link to a Bluetooth printer. btConnect returns at once and
 * connects on its own thread; getState tells how far it got. write sends on the open link.
 */
public class BtService {
    private static final int STATE_NONE = 0;
    private static final int STATE_CONNECTING = 2;
    private static final int STATE_CONNECTED = 3;

    // Standard Serial Port Profile UUID used by RFCOMM printers.
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final Context mContext;
    private int mState = STATE_NONE;
    private ConnectThread mConnectThread;
    private BluetoothSocket mSocket;
    private OutputStream mOutStream;

    /** The use type of the current link (the one being connected or connected), null when none. */
    public BlueUseType mConnectedType;

    public BtService(Context context) {
        mContext = context;
    }

    public synchronized int getState() {
        return mState;
    }

    public synchronized BlueUseType getmConnectedType() {
        return mConnectedType;
    }

    /**
     * Drops the current link and starts connecting to the device for the given use; returns at
     * once. The state is 2 while connecting, then 3, or 0 if the connect failed.
     */
    public synchronized void btConnect(BluetoothDevice device, BlueUseType blueUseType) {
        closeLink();
        mConnectedType = blueUseType;
        mState = STATE_CONNECTING;
        mConnectThread = new ConnectThread(device);
        mConnectThread.start();
    }

    /** Sends the bytes on the open link; throws if there is none or the write fails. */
    public void write(byte[] bytes) throws IOException {
        OutputStream out;
        synchronized (this) {
            if (mState != STATE_CONNECTED) {
                throw new IOException("printer not connected");
            }
            out = mOutStream;
        }
        try {
            out.write(bytes);
            out.flush();
        } catch (IOException e) {
            connectionLost(out);
            throw e;
        }
    }

    /** Closes the link, or stops a connect in progress. */
    public synchronized void stop() {
        closeLink();
        mConnectedType = null;
        mState = STATE_NONE;
    }

    private void closeLink() {
        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }
        closeQuietly(mSocket);
        mSocket = null;
        mOutStream = null;
    }

    private synchronized void connected(ConnectThread thread, BluetoothSocket socket, OutputStream out) {
        if (thread != mConnectThread) {
            // stopped or replaced while connecting
            closeQuietly(socket);
            return;
        }
        mConnectThread = null;
        mSocket = socket;
        mOutStream = out;
        mState = STATE_CONNECTED;
        ToastUtil.showToast(mContext, "打印机已连接");
    }

    private void connectionFailed(ConnectThread thread) {
        synchronized (this) {
            if (thread != mConnectThread) {
                return;
            }
            mConnectThread = null;
            mState = STATE_NONE;
        }
        ToastUtil.showToast(mContext, "连接打印机失败，请打开蓝牙后重试");
    }

    private void connectionLost(OutputStream out) {
        synchronized (this) {
            if (out != mOutStream) {
                return;
            }
            closeLink();
            mState = STATE_NONE;
        }
        ToastUtil.showToast(mContext, "打印机连接已断开");
    }

    private static void closeQuietly(BluetoothSocket socket) {
        if (socket == null) {
            return;
        }
        try {
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private class ConnectThread extends Thread {
        private final BluetoothDevice mDevice;
        private volatile BluetoothSocket mConnectSocket;

        ConnectThread(BluetoothDevice device) {
            super("BtService-connect");
            mDevice = device;
        }

        @Override
        public void run() {
            BluetoothSocket socket = null;
            try {
                socket = mDevice.createRfcommSocketToServiceRecord(SPP_UUID);
                mConnectSocket = socket;
                // discovery slows the connect down
                BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
                socket.connect();
                connected(this, socket, socket.getOutputStream());
            } catch (IOException e) {
                e.printStackTrace();
                closeQuietly(socket);
                connectionFailed(this);
            }
        }

        void cancel() {
            closeQuietly(mConnectSocket);
        }
    }
}
