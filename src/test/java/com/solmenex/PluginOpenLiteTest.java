/*
 * Drives PluginOpenLite's open action through a Start.Page twice, first with an empty argument
 * object and then with a userId, and checks both the WeChat SDK's log and the webview's callbacks.
 * The SDK's refusal line shows that a request actually reached sendReq. The first call must not
 * produce that line and the second must. Callbacks are kept in arrival order, so index 0 answers
 * the first call and index 1 the second.
 */
package com.solmenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.xtgyl.soldier.Start;
import io.dcloud.Webview;
import io.dcloud.common.util.JSUtil;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** PluginOpenLite through the DCloud host stand-in and the real WeChat SDK, on a device without WeChat. */
@RunWith(RobolectricTestRunner.class)
public class PluginOpenLiteTest {
    private final Start.Page page = new Start.Page();

    /**
     * Scans every line Robolectric's ShadowLog captured under the SDK's tag, so once a send was
     * tried it stays true for the rest of the test. That is why the negative check comes before
     * the second call.
     */
    private static boolean sdkRefused() {
        return ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream()
                .anyMatch(l -> l.msg.contains("sendReq failed for wechat app signature check failed"));
    }

    @Test
    public void openReachesTheSdkWhichFindsNoWeChatYetThePageHearsOk() {
        page.call("PluginOpenLite", "open", "{}");
        assertTrue(!sdkRefused());

        String id = page.call("PluginOpenLite", "open", "{\"userId\":\"2002\"}");
        assertTrue(sdkRefused());
        List<Webview.Callback> callbacks = page.webview.callbacks();
        assertEquals(2, callbacks.size());
        // page.call returns the callback id it handed the plugin, so this ties the second callback
        // to the call that carried the userId.
        assertEquals(id, callbacks.get(1).id);
        assertEquals(JSUtil.OK, callbacks.get(1).status);
        assertEquals("设置成功", callbacks.get(1).message);
        assertEquals(JSUtil.ERROR, callbacks.get(0).status); // no userId: nothing was sent
    }
}
