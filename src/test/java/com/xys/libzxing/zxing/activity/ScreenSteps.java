package com.xys.libzxing.zxing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import cn.xtgyl.soldier.R;
import cn.xtgyl.soldier.Start;
import io.dcloud.Webview;

import java.lang.reflect.Field;
import java.util.List;

import okhttp3.OkHttpClient;
import org.json.JSONObject;

/** The steps the list screens' tests take on the screen the page opened. */
abstract class ScreenSteps {
    final Start.Page page = new Start.Page();
    Activity screen;

    /** A finger lifted on the field, as the screens' onTouch listeners expect. */
    void touch(int id) {
        screen.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        page.settle();
    }

    /** The PDA scan head's result broadcast. */
    void scan(String code) {
        screen.sendBroadcast(new Intent("nlscan.action.SCANNER_RESULT").putExtra("SCAN_STATE", "ok").putExtra("SCAN_BARCODE1", code));
        shadowMainLooper().idle();
    }

    String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    int listed() {
        ListView list = screen.findViewById(R.id.package_list);
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    /** The page's last callback, which must be the one with this id. */
    JSONObject answer(String id) throws Exception {
        List<Webview.Callback> callbacks = page.webview.callbacks();
        Webview.Callback last = callbacks.get(callbacks.size() - 1);
        assertEquals(id, last.id);
        return new JSONObject(last.message);
    }

    /** Waits (bounded) until the screen's HTTP calls are done and their replies handled. */
    void settle() throws Exception {
        Field f = screen.getClass().getDeclaredField("client");
        f.setAccessible(true);
        OkHttpClient client = (OkHttpClient) f.get(screen);
        int quiet = 0;
        for (long end = System.currentTimeMillis() + 60000; quiet < 3; Thread.sleep(10)) {
            shadowMainLooper().idle();
            quiet = client.dispatcher().runningCallsCount() + client.dispatcher().queuedCallsCount() == 0 ? quiet + 1 : 0;
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }
}
