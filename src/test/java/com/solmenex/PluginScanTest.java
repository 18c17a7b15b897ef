/*
 * Calls PluginScan's actions the way the page does: permission requests, Base64 and plain-text
 * printing over Bluetooth, and opening a screen by name. Most actions answer at once, so each
 * check reads the newest callback from the page's webview. openPage answers only when the started
 * screen goes back. The printing tests pair a printer at MAC first and then read what its socket
 * received.
 */
package com.solmenex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import cn.xtgyl.soldier.Start;
import com.xys.libzxing.zxing.activity.CaptureStreamActivityTest;
import com.xys.libzxing.zxing.activity.ExpressCompany;
import io.dcloud.Webview;
import io.dcloud.common.util.JSUtil;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;

/** PluginScan through the DCloud host stand-in, called as the page calls it. */
@RunWith(RobolectricTestRunner.class)
public class PluginScanTest {
    private final Start.Page page = new Start.Page();

    /**
     * Returns the newest callback and throws if there is none yet, so it is only used after a call
     * that has already answered.
     */
    private Webview.Callback last() {
        List<Webview.Callback> callbacks = page.webview.callbacks();
        return callbacks.get(callbacks.size() - 1);
    }

    @Test
    public void getAudioRecordAsksForTheMicrophoneAndAnswersAtOnce() {
        page.call("PluginScan", "getAudioRecord", "");
        // The request is recorded on the activity on top of the page, which is the one the plugin
        // asks through.
        ShadowActivity.PermissionsRequest asked = shadowOf(page.top()).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, asked.requestedPermissions);
        // The answer arrives right after asking and before any grant, so the callback does not
        // wait for the permission result.
        assertEquals("成功1", last().message);
        assertEquals(JSUtil.OK, last().status);
    }

    @Test
    public void getLocationAsksForBothLocationPermissionsOnlyWhileOneIsMissing() {
        page.call("PluginScan", "getLocation", "");
        ShadowActivity.PermissionsRequest asked = shadowOf(page.top()).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, asked.requestedPermissions);
        // Both location permissions go out in one request with request code 100.
        assertEquals(100, asked.requestCode);
        assertEquals("成功1", last().message);

        // Once both are granted, a second call must not ask again: the last recorded request is
        // still the same object. The call still answers under its own id.
        shadowOf(page.top().getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        String id = page.call("PluginScan", "getLocation", "");
        assertEquals(asked, shadowOf(page.top()).getLastRequestedPermission());
        assertEquals(id, last().id);
    }

    /** The page's label comes Base64-encoded; its bytes reach the Bluetooth printer at the address given. */
    @Test
    public void printSendsTheDecodedLabelToThePrinter() throws Exception {
        // Enables the default adapter and makes the device at MAC its only bonded device, the
        // address the print call names.
        CaptureStreamActivityTest.pairPrinter();
        String label = "SIZE 60 mm,40 mm\r\nPRINT 1\r\n";
        // content carries the label's ASCII bytes in Base64, which the plugin has to decode before
        // sending.
        page.call("PluginScan", "print", new JSONObject().put("address", CaptureStreamActivityTest.MAC)
                .put("content", java.util.Base64.getEncoder().encodeToString(label.getBytes(StandardCharsets.US_ASCII))).toString());
        // printed() reads the bytes back as GB2312, which leaves ASCII unchanged, so an exact
        // match means the decoded label arrived whole.
        assertEquals(label, CaptureStreamActivityTest.printed());
        assertEquals(JSUtil.OK, last().status);
    }

    /** The take code comes as text and is printed in GB2312. */
    @Test
    public void printTakecodeSendsTheTextToThePrinter() throws Exception {
        CaptureStreamActivityTest.pairPrinter();
        page.call("PluginScan", "printTakecode", new JSONObject().put("address", CaptureStreamActivityTest.MAC)
                .put("content", "取件码 8-2-3017").toString());
        // The text is compared after printed() decodes it as GB2312, so equality shows the Chinese
        // characters went out in that encoding.
        assertEquals("取件码 8-2-3017", CaptureStreamActivityTest.printed());
    }

    /** The printer answers an insecure RFCOMM connect (Printer's) on the same socket as a secure one. */
    @Implements(BluetoothDevice.class)
    public static class ShadowPrinterDevice extends ShadowBluetoothDevice {
        @Implementation
        protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            // Delegating gives an insecure connect the socket the secure method hands out for the
            // same UUID, the one printed() reads through its output sink.
            return createRfcommSocketToServiceRecord(uuid);
        }
    }

    @Test
    public void openPageStartsTheScreenWithTheExtrasAndCallsBackWithItsResult() {
        // page names the screen to start, and path and selectType must come through as its intent
        // extras.
        String id = page.call("PluginScan", "openPage", "{\"page\":\"ExpressCompany\",\"appid\":\"A1\",\"path\":\"send.html\",\"params\":\"no=7\",\"selectType\":2}");
        ExpressCompany screen = (ExpressCompany) page.top();
        assertEquals("send.html", screen.getIntent().getStringExtra("path"));
        assertEquals(2, screen.getIntent().getIntExtra("selectType", 0));
        // No answer yet: the call waits for the started screen's result.
        assertTrue(page.webview.callbacks().isEmpty());

        // Going back finishes ExpressCompany, and its result reaches the page as resultCode 0 with
        // empty extras, serialised as the message below.
        page.back();
        assertEquals(id, last().id);
        assertEquals(JSUtil.OK, last().status);
        assertEquals("{\"resultCode\":0,\"extras\":{}}", last().message);
    }

    @Test
    public void openPageWithoutAKnownPageStartsNothingAndAnswersError() {
        // One call has no page key and the next names no known screen. Each answers ERROR once,
        // giving two callbacks, and neither starts an activity.
        page.call("PluginScan", "openPage", "{\"userToken\":\"t\"}");
        assertEquals(JSUtil.ERROR, last().status);
        page.call("PluginScan", "openPage", "{\"page\":\"NoSuchActivity\"}");
        assertEquals(JSUtil.ERROR, last().status);
        assertEquals(2, page.webview.callbacks().size());
        assertNull(shadowOf(page.top()).getNextStartedActivity());
    }
}
