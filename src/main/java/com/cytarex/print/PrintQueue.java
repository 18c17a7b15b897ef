/*
 * Buffers printer command byte arrays in one shared instance and sends them over a Bluetooth link
 * held in a BtService. The add methods append to the list, then call printInput or print. Both
 * check whether the service is in state 3 with the requested BlueUseType; if not, they start a
 * connection to an address taken from AppInfo and return, leaving the commands queued for a later
 * call. Once the link matches, commands are written and removed head first. tryConnect only opens
 * a link, write1 sends bytes without queuing, and disconnect drops the service so the next call
 * builds a new one.
 */
package com.cytarex.print;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;

import com.cytarex.AppInfo;
import com.cytarex.BlueUseType;
import com.cytarex.bt.BtService;
import com.cytarex.bt.BtUtil;
import com.cytarex.util.ToastUtil;

import io.dcloud.common.util.ReflectUtils;

import java.util.ArrayList;

public class PrintQueue {

    /**
     * Created lazily by getQueue without locking, so the first caller's instance is the one
     * shared.
     */
    private static PrintQueue mInstance;
    /**
     * Static, and only the first non-null context passed to getQueue is kept; it is the one given
     * to every BtService this class creates.
     */
    private static Context mContext;
    /**
     * Pending commands in send order; index 0 is always written and removed first.
     */
    private ArrayList<byte[]> mQueue;
    private BluetoothAdapter mAdapter = null;

    private PrintQueue() {

    }

    /**
     * 获取打印队列
     */
    public static PrintQueue getQueue(Context context) {
        // With a context A on the first call and B later, mContext stays A and the same instance
        // is returned both times.
        if (mInstance == null) {
            mInstance = new PrintQueue();
        }
        if (mContext == null) {
            mContext = context;
        }
        return mInstance;
    }

    /**
     * 向队列中加入单个待打印的指令
     */
    public synchronized void add(byte[] bytes, BlueUseType blueUseType) {
        if (mQueue == null) {
            mQueue = new ArrayList<byte[]>();
        }
        if (mAdapter == null) {
            mAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        if (!BtUtil.isOpen(mAdapter)) {
            ToastUtil.showToast(ReflectUtils.getApplicationContext(), "系统蓝牙已关闭,点击开启");
            return;
        }
        if (bytes != null) {
            mQueue.add(bytes);
        }
        printInput(blueUseType);
    }

    /**
     * 向队列中加入多个待打印的指令
     */
    public synchronized void add(ArrayList<byte[]> queue) {
        // Unlike the single-command add, this one does not check the adapter. It always prints
        // with BlueUseType.ALL, which disconnects once the queue is empty.
        if (mQueue == null) {
            mQueue = new ArrayList<byte[]>();
        }
        if (queue != null) {
            mQueue.addAll(queue);
        }
        print(BlueUseType.ALL);
    }
    /**
     * Keeps the link open after writing, so repeated calls with the same type reuse one
     * connection.
     */
    public synchronized void printInput(BlueUseType blueUseType) {
        try {
            if (mQueue != null && mQueue.size() > 0) {
                // A link opened for another use type is torn down first, so a fresh BtService is
                // built below and connects to the device for this type.
                if (mBtService != null && mBtService.mConnectedType != null && mBtService.mConnectedType != blueUseType) {
                    disconnect();
                } else if (mAdapter == null) {
                    mAdapter = BluetoothAdapter.getDefaultAdapter();
                }
                if (mBtService == null) {
                    mBtService = new BtService(mContext);
                }
                // Reconnects on any state other than 3, or on a type mismatch. ALL uses only
                // btAddress. CODESHELVES and SENDNO prefer btAddress and fall back to
                // btCodeAddress or btSendAddress. When no branch matches, for example ALL with an
                // empty btAddress, no connect starts and control reaches the write loop.
                if (mBtService.getState() != 3 || mBtService.getmConnectedType() != blueUseType) {
                    if (blueUseType == BlueUseType.ALL && !TextUtils.isEmpty(AppInfo.btAddress)) {
                        BluetoothDevice device = mAdapter.getRemoteDevice(AppInfo.btAddress);
                        mBtService.btConnect(device, blueUseType);
                        ToastUtil.showToast(ReflectUtils.getApplicationContext(), "打印流程中尝试连接打印机");
                        return;
                    } else if(blueUseType == BlueUseType.CODESHELVES){
                        if (!TextUtils.isEmpty(AppInfo.btAddress)){
                            BluetoothDevice device = mAdapter.getRemoteDevice(AppInfo.btAddress);
                            mBtService.btConnect(device,blueUseType);
                            ToastUtil.showToast(ReflectUtils.getApplicationContext(), "打印流程中尝试连接打印机");
                            return;
                        }else if (!TextUtils.isEmpty(AppInfo.btCodeAddress)) {
                            BluetoothDevice device = mAdapter.getRemoteDevice(AppInfo.btCodeAddress);
                            mBtService.btConnect(device, blueUseType);
                            ToastUtil.showToast(ReflectUtils.getApplicationContext(), "打印流程中尝试连接打印机...");
                            return;
                        }

                    }else if (blueUseType == BlueUseType.SENDNO){
                        if (!TextUtils.isEmpty(AppInfo.btAddress)){
                            BluetoothDevice device = mAdapter.getRemoteDevice(AppInfo.btAddress);
                            mBtService.btConnect(device,blueUseType);
                            ToastUtil.showToast(ReflectUtils.getApplicationContext(), "打印流程中尝试连接打印机");
                            return;
                        }else if (!TextUtils.isEmpty(AppInfo.btSendAddress)) {
                            BluetoothDevice device = mAdapter.getRemoteDevice(AppInfo.btSendAddress);
                            mBtService.btConnect(device, blueUseType);
                            ToastUtil.showToast(ReflectUtils.getApplicationContext(), "打印流程中尝试连接打印机...");
                            return;
                        }
                    }

                }
                // The head is removed only after its write returns. If write throws, that command
                // and the rest stay queued for the next call. The exception is caught below.
                while (mQueue.size() > 0) {
                    mBtService.write(mQueue.get(0));
                    mQueue.remove(0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Same connect-then-write flow as printInput. It skips the early disconnect on a type mismatch
     * and closes the link after the last command.
     */
    public synchronized void print(BlueUseType blueUseType) {
        try {
            if (mQueue != null && mQueue.size() > 0) {
                if (mAdapter == null) {
                    mAdapter = BluetoothAdapter.getDefaultAdapter();
                }
                if (mBtService == null) {
                    mBtService = new BtService(mContext);
                }
                // Picks the device address by use type, as printInput does, and returns after
                // starting the connection, so the queued data waits for a later call.
                if (mBtService.getState() != 3 || mBtService.getmConnectedType() != blueUseType) {
                    if (blueUseType == BlueUseType.ALL && !TextUtils.isEmpty(AppInfo.btAddress)) {
                        BluetoothDevice device = mAdapter.getRemoteDevice(AppInfo.btAddress);
                        mBtService.btConnect(device, blueUseType);
                        ToastUtil.showToast(ReflectUtils.getApplicationContext(), "打印流程中尝试连接打印机");
                        return;
                    } else if(blueUseType == BlueUseType.CODESHELVES){
                        if (!TextUtils.isEmpty(AppInfo.btAddress)){
                            BluetoothDevice device = mAdapter.getRemoteDevice(AppInfo.btAddress);
                            mBtService.btConnect(device,blueUseType);
                            ToastUtil.showToast(ReflectUtils.getApplicationContext(), "打印流程中尝试连接打印机");
                            return;
                            }else if (!TextUtils.isEmpty(AppInfo.btCodeAddress)) {
                                BluetoothDevice device = mAdapter.getRemoteDevice(AppInfo.btCodeAddress);
                                mBtService.btConnect(device, blueUseType);
                                ToastUtil.showToast(ReflectUtils.getApplicationContext(), "打印流程中尝试连接打印机...");
                                return;
                    }

                    }else if (blueUseType == BlueUseType.SENDNO){
                        if (!TextUtils.isEmpty(AppInfo.btAddress)){
                            BluetoothDevice device = mAdapter.getRemoteDevice(AppInfo.btAddress);
                            mBtService.btConnect(device,blueUseType);
                            ToastUtil.showToast(ReflectUtils.getApplicationContext(), "打印流程中尝试连接打印机");
                            return;
                        }else if (!TextUtils.isEmpty(AppInfo.btSendAddress)) {
                            BluetoothDevice device = mAdapter.getRemoteDevice(AppInfo.btSendAddress);
                            mBtService.btConnect(device, blueUseType);
                            ToastUtil.showToast(ReflectUtils.getApplicationContext(), "打印流程中尝试连接打印机...");
                            return;
                        }
                    }

                }
                while (mQueue.size() > 0) {
                    mBtService.write(mQueue.get(0));
                    mQueue.remove(0);
                    // Disconnecting after the final write makes each batch open and close its own
                    // link. Because disconnect nulls mBtService, the next print builds a new
                    // service.
                    if (mQueue.size() == 0) {
                        disconnect();
                    }


                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 断开连接
     */
    public void disconnect() {
        try {

            if (mBtService != null) {
                        mBtService.stop();
                        mBtService = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by every method here; replaced with a new instance after each disconnect.
     */
    private BtService mBtService;

    /**
     * Opens a connection ahead of printing without touching the queue.
     */
    public void tryConnect(BlueUseType blueUseType) {
        try {


            // Nothing is attempted unless at least one of the three addresses is set.
            if (!TextUtils.isEmpty(AppInfo.btAddress)||!TextUtils.isEmpty(AppInfo.btCodeAddress)||!TextUtils.isEmpty(AppInfo.btSendAddress)) {
                if (mAdapter == null) {
                    mAdapter = BluetoothAdapter.getDefaultAdapter();
                }
                // A null default adapter means the device has no Bluetooth, so the method returns
                // quietly.
                if (mAdapter == null) {
                    return;
                }
                if (mBtService == null) {
                    mBtService = new BtService(mContext);
                }
                // Only the state is checked, not the connected type, so an existing state-3 link
                // for another type is left in place.
                if (mBtService.getState() != 3) {
                        if (blueUseType == BlueUseType.ALL && !TextUtils.isEmpty(AppInfo.btAddress)) {
                        BluetoothDevice device = mAdapter.getRemoteDevice(AppInfo.btAddress);
                        mBtService.btConnect(device, blueUseType);
                        return;
                    } else if(blueUseType == BlueUseType.CODESHELVES){
                        if (!TextUtils.isEmpty(AppInfo.btAddress)){
                            BluetoothDevice device = mAdapter.getRemoteDevice(AppInfo.btAddress);
                            mBtService.btConnect(device,blueUseType);
                            return;                        }else if (!TextUtils.isEmpty(AppInfo.btCodeAddress)) {
                            BluetoothDevice device = mAdapter.getRemoteDevice(AppInfo.btCodeAddress);
                            mBtService.btConnect(device, blueUseType);
                            return;
                        }

                    }else if (blueUseType == BlueUseType.SENDNO){
                        if (!TextUtils.isEmpty(AppInfo.btAddress)){
                            BluetoothDevice device = mAdapter.getRemoteDevice(AppInfo.btAddress);
                            mBtService.btConnect(device,blueUseType);
                            return;
                        }else if (!TextUtils.isEmpty(AppInfo.btSendAddress)) {
                            BluetoothDevice device = mAdapter.getRemoteDevice(AppInfo.btSendAddress);
                            mBtService.btConnect(device, blueUseType);
                            return;
                        }
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }catch (Error error){
            error.printStackTrace();
        }
    }

    /**
     * 手动发送指令
     */
    public void write1(byte[] bytes, BlueUseType blueUseType) {
        try {
            if (bytes != null && bytes.length > 0) {

                if (mAdapter == null) {
                    mAdapter = BluetoothAdapter.getDefaultAdapter();
                }
                if (mBtService == null) {
                    mBtService = new BtService(mContext);
                }
                if (mBtService.getState() != 3 && !TextUtils.isEmpty(AppInfo.btAddress)) {
                    BluetoothDevice device = mAdapter.getRemoteDevice(AppInfo.btAddress);
                    mBtService.btConnect(device, blueUseType);
                    return;
                } else {
                    mBtService.write(bytes);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


}
