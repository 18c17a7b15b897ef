package com.solmenex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import cn.xtgyl.soldier.Start;
import com.xys.libzxing.zxing.activity.ExpressCompany;
import io.dcloud.Webview;
import io.dcloud.common.util.JSUtil;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** PluginScan through the DCloud host stand-in, called as the page calls it. */
@RunWith(RobolectricTestRunner.class)
public class PluginScanTest {
    private final Start.Page page = new Start.Page();

    private Webview.Callback last() {
        List<Webview.Callback> callbacks = page.webview.callbacks();
        return callbacks.get(callbacks.size() - 1);
    }

    @Test
    public void getAudioRecordAsksForTheMicrophoneAndAnswersAtOnce() {
        page.call("PluginScan", "getAudioRecord", "");
        ShadowActivity.PermissionsRequest asked = shadowOf(page.top()).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, asked.requestedPermissions);
        assertEquals("成功1", last().message);
        assertEquals(JSUtil.OK, last().status);
    }

    @Test
    public void getLocationAsksForBothLocationPermissionsOnlyWhileOneIsMissing() {
        page.call("PluginScan", "getLocation", "");
        ShadowActivity.PermissionsRequest asked = shadowOf(page.top()).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, asked.requestedPermissions);
        assertEquals(100, asked.requestCode);
        assertEquals("成功1", last().message);

        shadowOf(page.top().getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        String id = page.call("PluginScan", "getLocation", "");
        assertEquals(asked, shadowOf(page.top()).getLastRequestedPermission());
        assertEquals(id, last().id);
    }

    @Test
    public void copyFileNeverCallsBack() {
        page.call("PluginScan", "copyFile", "{}");
        assertTrue(page.webview.callbacks().isEmpty());
    }

    @Test
    public void openPageStartsTheScreenWithTheExtrasAndCallsBackWithItsResult() {
        String id = page.call("PluginScan", "openPage", "{\"page\":\"ExpressCompany\",\"appid\":\"A1\",\"path\":\"send.html\",\"params\":\"no=7\",\"selectType\":2}");
        ExpressCompany screen = (ExpressCompany) page.top();
        assertEquals("send.html", screen.getIntent().getStringExtra("path"));
        assertEquals(2, screen.getIntent().getIntExtra("selectType", 0));
        assertTrue(page.webview.callbacks().isEmpty());

        page.back();
        assertEquals(id, last().id);
        assertEquals(JSUtil.OK, last().status);
        assertEquals("{\"resultCode\":0,\"extras\":{}}", last().message);
    }

    @Test
    public void openPageWithoutAKnownPageStartsNothingAndAnswersError() {
        page.call("PluginScan", "openPage", "{\"userToken\":\"t\"}");
        assertEquals(JSUtil.ERROR, last().status);
        page.call("PluginScan", "openPage", "{\"page\":\"NoSuchActivity\"}");
        assertEquals(JSUtil.ERROR, last().status);
        assertEquals(2, page.webview.callbacks().size());
        assertNull(shadowOf(page.top()).getNextStartedActivity());
    }
}
