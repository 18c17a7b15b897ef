package com.cytarex.print;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import cn.xtgyl.soldier.Start;
import com.cytarex.AppInfo;
import com.cytarex.BlueUseType;
import com.zenvitor.Printer;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

/** Bluetooth printing to the printer the page saved; Robolectric's Bluetooth shadows are the printer. */
@RunWith(RobolectricTestRunner.class)
public class PrintQueueTest {
    private static final String MAC = "00:11:22:AA:BB:CC";
    private final Application app = RuntimeEnvironment.getApplication();
    private BluetoothDevice printer;

    @Before
    public void pairPrinterAndSaveIt() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        printer = adapter.getRemoteDevice(MAC);
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
        Start.Page page = new Start.Page();
        page.call("PluginStorage", "set", "{\"key\":\"default_bluetooth_device_name\",\"value\":\"QR-386A\"}");
        page.call("PluginStorage", "set", "{\"key\":\"default_bluetooth_device_address\",\"value\":\"" + MAC + "\"}");
    }

    /** What the printer received so far. */
    private byte[] received() throws Exception {
        BluetoothSocket socket = printer.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        InputStream sink = shadowOf(socket).getOutputStreamSink();
        return sink.readNBytes(sink.available());
    }

    @Test
    public void printUtilGivesThePrinterThePageSaved() {
        assertEquals("QR-386A", PrintUtil.getDefaultBluetoothDeviceName(app));
        assertEquals(MAC, PrintUtil.getDefaultBluethoothDeviceAddress(app));
        assertEquals("", PrintUtil.getCodeShelvesBluetoothDeviceName(app));
        assertEquals("", PrintUtil.getCodeShelvesBluetoothDeviceAddress(app));
    }

    @Test
    public void queuedJobConnectsToTheSavedPrinterAndIsPrinted() throws Exception {
        AppInfo.btAddress = PrintUtil.getDefaultBluethoothDeviceAddress(app);
        PrintQueue queue = PrintQueue.getQueue(app);
        byte[] job = "取件码 8-2-3017\n".getBytes(StandardCharsets.UTF_8);

        queue.add(job, BlueUseType.ALL);            // not connected yet: starts the connect, keeps the job
        for (long end = System.currentTimeMillis() + 60000;
             !"打印机已连接".equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            shadowMainLooper().idle();
        }
        queue.add(null, BlueUseType.ALL);           // link ready: the queue is flushed
        assertArrayEquals(job, received());

        queue.disconnect();
        BluetoothSocket socket = printer.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        assertFalse(socket.isConnected());
    }

    /** The printer answers an insecure RFCOMM connect on the same socket as a secure one. */
    @Implements(BluetoothDevice.class)
    public static class ShadowPrinterDevice extends ShadowBluetoothDevice {
        @Implementation
        protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            return createRfcommSocketToServiceRecord(uuid);
        }
    }

    @Test
    public void printerSendsTheBytesToTheSavedPrinter() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        byte[] cmd = "SIZE 60 mm,40 mm\r\nPRINT 1\r\n".getBytes(StandardCharsets.US_ASCII);
        new Printer(screen).print(PrintUtil.getDefaultBluethoothDeviceAddress(app), cmd);
        assertArrayEquals(cmd, received());
    }
}
