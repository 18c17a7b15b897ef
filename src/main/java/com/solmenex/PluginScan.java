/*
 * Bridge calls for the web page that ask for runtime permissions, send bytes to a Bluetooth
 * printer, and open native screens whose results are relayed back. Each call takes a callback id
 * at argument 0 and, where needed, JSON options text at argument 1. Several calls reopen the
 * "soldier" private preferences into the shared sp and spEditor fields. openPage links an activity
 * start to an app-wide result listener through the OPEN_PAGE_STATE request code.
 */
package com.solmenex;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zenvitor.Printer;

import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.DHInterface.ISysEventListener;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;
import io.dcloud.common.util.Base64;
import io.dcloud.common.util.JSUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PluginScan extends StandardFeature {

    private static final String SEPARATOR = File.separator;

    private SharedPreferences sp;
    private SharedPreferences.Editor spEditor;

    /**
     * Request code passed with the location permission request.
     */
    private static final int BAIDU_READ_MAP_STATE = 100;

    /**
     * Request code that lets openPage's listener pick its own screen's result out of every
     * activity result the app receives.
     */
    private static final int OPEN_PAGE_STATE = 1000;

    /**
     * The permission is requested only when it is not yet granted, and the OK callback fires at
     * once without waiting for the user's answer; request code 1 is used.
     */
    public void getAudioRecord(IWebview pWebview, JSONArray pArgs) {
        Activity mContext = pWebview.getActivity();
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(mContext, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
        }
        String callbackID = pArgs.optString(0);
        JSUtil.execCallback(pWebview, callbackID, "成功1", JSUtil.OK, false);
    }

    public void getLocation(IWebview pWebview, JSONArray pArgs) {
        Activity mContext = pWebview.getActivity();
        // If either location permission is missing, both are requested together. As with audio,
        // the callback does not wait for the outcome.
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(mContext, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, BAIDU_READ_MAP_STATE);
        }
        String callbackID = pArgs.optString(0);
        JSUtil.execCallback(pWebview, callbackID, "成功1", JSUtil.OK, false);
    }

    /**
     * Only loads the preferences and an editor into the shared fields; it sends no callback.
     */
    public void copyFile(IWebview pWebview, JSONArray pArgs) {
        Activity mContext = pWebview.getActivity();
        sp = mContext.getSharedPreferences("soldier", Context.MODE_PRIVATE);
        spEditor = sp.edit();
    }

    /**
     * Creates the whole savePath directory tree if it is absent, then hands the opened stream to
     * readInputStream, which closes it.
     */
    public void copyFilesFromRaw(Context context, int ResID, String fileName, String savePath) {
        InputStream inputStream = context.getResources().openRawResource(ResID);
        File file = new File(savePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        readInputStream(savePath + SEPARATOR + fileName, inputStream);
    }

    /**
     * Copies the stream into storageFile only when that file does not exist yet. An existing file
     * is left untouched, but the stream is still closed. I/O errors are printed and swallowed, so
     * the caller cannot tell that a copy failed.
     */
    public void readInputStream(String storageFile, InputStream inputStream) {
        File file = new File(storageFile);
        try {
            if (!file.exists()) {

                FileOutputStream fos = new FileOutputStream(file);
                byte[] buffer = new byte[1024];
                int lenght = 0;
                // read may return fewer bytes than the buffer holds. For example, a 2500-byte
                // stream might arrive as 1024, 1024 and 452 bytes, and only that count is written
                // each time; -1 ends the loop.
                while ((lenght = inputStream.read(buffer)) != -1) {
                    fos.write(buffer, 0, lenght);
                }
                fos.flush();
                fos.close();
            }
            inputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 蓝牙打印
     */
    public void print(IWebview pWebview, JSONArray pArgs) {
        Activity mContext = pWebview.getActivity();
        sp = mContext.getSharedPreferences("soldier", Context.MODE_PRIVATE);
        spEditor = sp.edit();

        String callbackID = pArgs.optString(0);
        try {
            JSONObject options = new JSONObject(pArgs.optString(1));
            String address = options.getString("address");
            // The content field must be Base64 text; its decoded bytes are passed to the printer
            // unchanged, together with the address string.
            byte[] content = Base64.decode2bytes(options.getString("content"));
            Printer printer = new Printer(mContext);
            printer.print(address, content);
        } catch (JSONException e) {
            e.printStackTrace();
            JSUtil.execCallback(pWebview, callbackID, e.toString(), JSUtil.ERROR, false);
            return;
        }
        // The success callback runs only once the options have parsed.
        String success = "写入缓存成功";
        JSUtil.execCallback(pWebview, callbackID, success, JSUtil.OK, false);
    }

    public void printTakecode(IWebview pWebview, JSONArray pArgs) {
        Activity mContext = pWebview.getActivity();
        sp = mContext.getSharedPreferences("soldier", Context.MODE_PRIVATE);
        spEditor = sp.edit();

        String callbackID = pArgs.optString(0);
        try {
            JSONObject options = new JSONObject(pArgs.optString(1));
            String address = options.getString("address");
            String content = options.getString("content");
            // GB2312 encodes each Chinese character as two bytes and each ASCII character as one,
            // so "A取" becomes three bytes.
            byte[] bytes = content.getBytes("GB2312");
            Printer printer = new Printer(mContext);
            printer.print(address, bytes);
        } catch (JSONException e) {
            e.printStackTrace();
            JSUtil.execCallback(pWebview, callbackID, e.toString(), JSUtil.ERROR, false);
            return;
        } catch (UnsupportedEncodingException e) {
            // On either exception nothing is printed, and the page hears why.
            e.printStackTrace();
            JSUtil.execCallback(pWebview, callbackID, e.toString(), JSUtil.ERROR, false);
            return;
        }
        String success = "写入缓存成功";
        JSUtil.execCallback(pWebview, callbackID, success, JSUtil.OK, false);
    }

    /**
     * 打开原生页面
     * "page" names the screen (its class in com.xys.libzxing.zxing.activity); every option goes to it
     * as an extra (whole numbers as int, the rest as text). The screen is started for a result; its result
     * code and extras come back as {"resultCode":..,"extras":{..}}.
     */
    public void openPage(final IWebview pWebview, JSONArray pArgs) {
        Activity mContext = pWebview.getActivity();
        final String callbackID = pArgs.optString(0);
        try {
            JSONObject options = new JSONObject(pArgs.optString(1));
            Intent intent = new Intent();
            // A missing "page" throws JSONException, and a class that cannot be resolved makes
            // startActivityForResult throw ActivityNotFoundException; the catch below handles
            // both.
            intent.setClassName(mContext, "com.xys.libzxing.zxing.activity." + options.getString("page"));
            // The loop also copies "page" itself into the intent as an extra.
            Iterator<String> keys = options.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = options.get(key);
                // Parsed JSON gives an Integer only for whole numbers that fit in an int. For
                // example, 5 is sent as an int, but 5000000000 (a Long), 1.5 and true are sent as
                // the text "5000000000", "1.5" and "true".
                if (value instanceof Integer) {
                    intent.putExtra(key, (int) (Integer) value);
                } else {
                    intent.putExtra(key, String.valueOf(value));
                }
            }
            mContext.startActivityForResult(intent, OPEN_PAGE_STATE);
            final IApp app = pWebview.obtainFrameView().obtainApp();
            // The listener is registered on the app, so it sees every activity result. It stays
            // registered until a result carrying OPEN_PAGE_STATE arrives.
            app.registerSysEventListener(new ISysEventListener() {
                @Override
                public boolean onExecute(SysEventType pEventType, Object pArgs) {
                    Object[] args = (Object[]) pArgs;
                    // args[0] is the request code; returning false leaves other results for other
                    // listeners.
                    if ((Integer) args[0] != OPEN_PAGE_STATE) {
                        return false;
                    }
                    // Unregistering on the first match makes sure this call's callback fires only
                    // once.
                    app.unregisterSysEventListener(this, SysEventType.onActivityResult);
                    Intent data = (Intent) args[2];
                    JSONObject result = new JSONObject();
                    try {
                        JSONObject extras = new JSONObject();
                        // A screen may finish without returning an intent; extras then stay {}.
                        Bundle bundle = data == null ? null : data.getExtras();
                        if (bundle != null) {
                            for (String key : bundle.keySet()) {
                                extras.put(key, JSONObject.wrap(bundle.get(key)));
                            }
                        }
                        // args[1] is the screen's result code; for example, RESULT_OK arrives as
                        // -1 and a cancel as 0.
                        result.put("resultCode", args[1]);
                        result.put("extras", extras);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The OK status is sent whatever the result code, so the page must read
                    // resultCode. If a put failed, the JSON may hold fewer fields.
                    JSUtil.execCallback(pWebview, callbackID, result.toString(), JSUtil.OK, false);
                    return true;
                }
            }, ISysEventListener.SysEventType.onActivityResult);
        } catch (JSONException | ActivityNotFoundException e) {
            // Without a page nothing is started, and the page hears why.
            e.printStackTrace();
            JSUtil.execCallback(pWebview, callbackID, e.toString(), JSUtil.ERROR, false);
        }
    }
}
