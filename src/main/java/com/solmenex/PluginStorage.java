/*
 * Gives the web page bridge calls over the "soldier" private SharedPreferences. set stores a
 * string under a key, remove deletes a key, and read returns six fixed Bluetooth device entries as
 * JSON text. Each call reopens the preferences into the shared fields before using them. set and
 * remove only print parse errors, so they report success either way.
 */
package com.solmenex;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;
import io.dcloud.common.util.JSUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PluginStorage extends StandardFeature {

    private SharedPreferences sp;
    private SharedPreferences.Editor spEditor;

    public void set(IWebview pWebview, JSONArray pArgs) {
        Activity mContext = pWebview.getActivity();
        sp = mContext.getSharedPreferences("soldier", Context.MODE_PRIVATE);
        spEditor = sp.edit();

        String callbackID = pArgs.optString(0);
        try {
            JSONObject options = new JSONObject(pArgs.optString(1));
            String key = options.getString("key");
            String value = options.getString("value");
            // Missing key or value fields throw before this line, so nothing is written in that
            // case.
            spEditor.putString(key, value);
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so a read that follows sees the new value.
            spEditor.apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This line runs even after a parse failure, so the page is told the write succeeded when
        // nothing was stored.
        String success = "写入缓存成功";
        JSUtil.execCallback(pWebview, callbackID, success, JSUtil.OK, false);
    }

    public void remove(IWebview pWebview, JSONArray pArgs) {
        Activity mContext = pWebview.getActivity();
        sp = mContext.getSharedPreferences("soldier", Context.MODE_PRIVATE);
        spEditor = sp.edit();

        String callbackID = pArgs.optString(0);
        try {
            JSONObject options = new JSONObject(pArgs.optString(1));
            String key = options.getString("key");
            // Removing a key that is not stored changes nothing and still reports success.
            spEditor.remove(key);
            spEditor.apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String success = "删除缓存成功";
        JSUtil.execCallback(pWebview, callbackID, success, JSUtil.OK, false);
    }

    public void read(IWebview pWebview, JSONArray pArgs) {
        Activity mContext = pWebview.getActivity();
        sp = mContext.getSharedPreferences("soldier", Context.MODE_PRIVATE);
        // Each missing entry defaults to "", so before anything is set all six values come back
        // empty.
        String default_bluetooth_device_address = sp.getString("default_bluetooth_device_address", "");
        String default_bluetooth_device_name = sp.getString("default_bluetooth_device_name", "");
        String send_no_bluetooth_device_address = sp.getString("send_no_bluetooth_device_address", "");
        String send_no_bluetooth_device_name = sp.getString("send_no_bluetooth_device_name", "");
        String code_shelves_bluetooth_device_address = sp.getString("code_shelves_bluetooth_device_address", "");
        String code_shelves_bluetooth_device_name = sp.getString("code_shelves_bluetooth_device_name", "");

        Map<String, String> params = new HashMap<>();
        params.put("default_bluetooth_device_address", default_bluetooth_device_address);
        params.put("default_bluetooth_device_name", default_bluetooth_device_name);
        params.put("send_no_bluetooth_device_address", send_no_bluetooth_device_address);
        params.put("send_no_bluetooth_device_name", send_no_bluetooth_device_name);
        params.put("code_shelves_bluetooth_device_address", code_shelves_bluetooth_device_address);
        params.put("code_shelves_bluetooth_device_name", code_shelves_bluetooth_device_name);

        String success = "";
        // Values are inserted as they are stored, in a fixed key order. For example, with only the
        // default address set to AA:BB, the text starts
        // {"default_bluetooth_device_address":"AA:BB","default_bluetooth_device_name":"", and
        // continues in the same way.
        String successBuilder = "{";
        successBuilder += "\"default_bluetooth_device_address\":\"" + default_bluetooth_device_address + "\"";
        successBuilder += ",\"default_bluetooth_device_name\":\"" + default_bluetooth_device_name + "\"";
        successBuilder += ",\"send_no_bluetooth_device_address\":\"" + send_no_bluetooth_device_address + "\"";
        successBuilder += ",\"send_no_bluetooth_device_name\":\"" + send_no_bluetooth_device_name + "\"";
        successBuilder += ",\"code_shelves_bluetooth_device_address\":\"" + code_shelves_bluetooth_device_address + "\"";
        successBuilder += ",\"code_shelves_bluetooth_device_name\":\"" + code_shelves_bluetooth_device_name + "\"";
        successBuilder += "}";
        success = successBuilder;

        // Only argument 0 is read; read takes no options.
        String callbackID = pArgs.optString(0);
        JSUtil.execCallback(pWebview, callbackID, success, JSUtil.OK, false);
    }
}
