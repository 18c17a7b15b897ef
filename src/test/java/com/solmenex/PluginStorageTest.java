/*
 * Calls PluginStorage's set, remove and read the way the page does, checking the callbacks and,
 * directly, the app's private "soldier" preferences. read answers with six printer keys, an
 * address and a name for each of three groups, in a fixed order. A key that is missing comes back
 * as an empty string. set and remove report success even when no key was given.
 */
package com.solmenex;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import cn.xtgyl.soldier.Start;
import io.dcloud.Webview;
import io.dcloud.common.util.JSUtil;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** PluginStorage through the DCloud host stand-in, called as the page calls it. */
@RunWith(RobolectricTestRunner.class)
public class PluginStorageTest {
    private final Start.Page page = new Start.Page();

    private Webview.Callback last() {
        List<Webview.Callback> callbacks = page.webview.callbacks();
        return callbacks.get(callbacks.size() - 1);
    }

    /**
     * Opens the same preferences file the plugin writes, so a test can seed and inspect it without
     * going through the plugin.
     */
    private SharedPreferences soldier() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("soldier", Context.MODE_PRIVATE);
    }

    @Test
    public void readReturnsTheSixPrinterKeysStoredBefore() {
        // Three prefixes times two suffixes give the six keys read returns.
        String[] groups = {"default_", "send_no_", "code_shelves_"};
        for (String group : groups) {
            page.call("PluginStorage", "set", "{\"key\":\"" + group + "bluetooth_device_address\",\"value\":\"" + group + "addr\"}");
            page.call("PluginStorage", "set", "{\"key\":\"" + group + "bluetooth_device_name\",\"value\":\"" + group + "name\"}");
        }
        // userToken is stored but is not among the six keys, so it does not appear in read's
        // answer.
        page.call("PluginStorage", "set", "{\"key\":\"userToken\",\"value\":\"t1\"}");
        assertEquals("写入缓存成功", last().message);
        assertEquals("t1", soldier().getString("userToken", null));

        // read takes no arguments and answers at once under the id this call returns.
        String id = page.call("PluginStorage", "read", "");
        assertEquals(id, last().id);
        assertEquals(JSUtil.OK, last().status);
        // Groups come in the order default_, send_no_, code_shelves_, each with its address before
        // its name.
        assertEquals("{\"default_bluetooth_device_address\":\"default_addr\",\"default_bluetooth_device_name\":\"default_name\","
                + "\"send_no_bluetooth_device_address\":\"send_no_addr\",\"send_no_bluetooth_device_name\":\"send_no_name\","
                + "\"code_shelves_bluetooth_device_address\":\"code_shelves_addr\",\"code_shelves_bluetooth_device_name\":\"code_shelves_name\"}",
                last().message);
    }

    @Test
    public void removeDropsTheKeySoReadGivesEmpty() {
        page.call("PluginStorage", "set", "{\"key\":\"default_bluetooth_device_name\",\"value\":\"P1\"}");
        page.call("PluginStorage", "remove", "{\"key\":\"default_bluetooth_device_name\"}");
        assertEquals("删除缓存成功", last().message);
        page.call("PluginStorage", "read", "");
        // Once removed, the key is still listed by read, now with an empty value.
        assertEquals(true, last().message.contains("\"default_bluetooth_device_name\":\"\""));
    }

    @Test
    public void setOrRemoveWithoutKeyChangesNothingYetAnswersOk() {
        // Seeds exactly one entry. After a set without a key and a remove with an empty argument,
        // the file still holds only that entry, even though both calls reported success.
        soldier().edit().putString("userId", "u1").commit();
        page.call("PluginStorage", "set", "{\"value\":\"b\"}");
        assertEquals("写入缓存成功", last().message);
        page.call("PluginStorage", "remove", "");
        assertEquals("删除缓存成功", last().message);
        assertEquals(JSUtil.OK, last().status);
        assertEquals(1, soldier().getAll().size());
    }
}
