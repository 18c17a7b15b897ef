/*
 * Drives the stock-taking screens under Robolectric. Each test opens a screen through the page's
 * PluginScan.openPage call and acts on it by picker taps, camera frames, typed numbers or scanner
 * broadcasts. It then checks the views together with the Backend's recorded state: parcel status,
 * the checked flag and the spoken lines. setUp starts and resets the Backend and grants camera
 * permission before every test, and the @After check reads that state once each test ends. Helpers
 * such as page, screen, text, touch, listed, answer and settle come from ScreenSteps. open must
 * run before anything reads screen, because open assigns it.
 */
package com.xys.libzxing.zxing.activity;

import static com.xys.libzxing.zxing.activity.PickersTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;
import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.xtgyl.soldier.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.newland.pdalibrary.FrameFeed;
import com.xys.libzxing.zxing.dialog.CommomDialog;
import com.xys.libzxing.zxing.utils.ActivityHandlerTest;

import java.util.Arrays;
import java.util.List;


import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

/**
 * Stock-taking of a shelf, camera (StockTakingActivity) and PDA (PdaStockTakingActivity) screens,
 * opened by the page through PluginScan.openPage with a token the backend stand-in knows. Seed:
 * shelf A floor 1 holds 73100000000001 (in 20 days) and 4310000000001 (in 10 days); A floor 2 only
 * a parcel already out; shelf B one parcel.
 */
@RunWith(RobolectricTestRunner.class)
public class StockTakingTest extends ScreenSteps {
    /**
     * OLD has been shelved longer than NEWER (20 against 10 days), which is why their spoken
     * warnings differ: OLD gets the over-15-days line and NEWER the over-7-days line.
     */
    static final String OLD = "73100000000001", NEWER = "4310000000001";

    /** No call carried the user's token over plain http, where anyone on the way reads it. */
    @After
    public void noTokenWentOverPlainHttp() {
        // The Backend records such calls in a JSON array, so comparing its string form to "[]"
        // fails with the offending calls printed.
        assertEquals("[]", Backend.state().get("plain_token_calls").toString());
    }

    /**
     * Runs before every test; the Backend is started first and then reset, so statuses changed by
     * one test's confirm (2 to 3) never reach the next.
     */
    @Before
    public void setUp() {
        Backend.ensureStarted();
        Backend.reset();
        // Granted up front so the camera screen can open its preview without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    // ------------------------------------------------------------------ camera screen

    @Test
    public void pickedShelfAndFloorShowTheCountThatGoesBackToThePage() throws Exception {
        // The returned callback id is what answer(id) later uses to read what the screen sent back
        // to the page.
        String id = open("StockTakingActivity");
        pick(R.id.frame_code, 0);                       // A
        assertEquals("A-A架", text(R.id.frame_code));
        // Picking only a shelf already shows floor 1's count of 2, the two parcels on A floor 1.
        assertEquals("未出库2个", text(R.id.number_in));
        pick(R.id.floor, 1);                            // floor 2: nothing in stock there
        assertEquals("", text(R.id.number_in));
        // With nothing in stock, tapping the count only toasts and leaves the screen open; a
        // non-empty count below instead answers the page.
        touch(R.id.number_in);
        assertEquals("无未出库包裹", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        pick(R.id.floor, 0);
        assertEquals("1", text(R.id.floor));
        assertEquals("未出库2个", text(R.id.number_in));
        touch(R.id.number_in);
        // Tapping a non-empty count answers resultCode 100 with the chosen shelf and floor in
        // extras; leaving by back gives 101 instead (see the typed-numbers test).
        JSONObject answer = answer(id);
        assertEquals(100, answer.getInt("resultCode"));
        assertEquals("A", answer.getJSONObject("extras").getString("frameCode"));
        assertEquals("1", answer.getJSONObject("extras").getString("floor"));
    }

    @Test
    public void scannedParcelIsFoundAndTheRestAreTakenOutOnConfirm() throws Exception {
        // Must run before open so the screen starts on shelf A floor 1 from saved preferences,
        // without a pick.
        onShelfA1();
        open("StockTakingActivity");
        assertEquals("未出库2个", text(R.id.number_in));
        StockTakingActivity camera = (StockTakingActivity) screen;
        // Robolectric creates no surface by itself, so each registered callback is told the
        // surface exists, which is what makes the screen open the camera; idling lets that finish
        // before frames arrive.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) screen.findViewById(R.id.capture_preview)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback c : holder.getCallbacks()) c.surfaceCreated(holder);   // the camera opens
        shadowMainLooper().idle();

        until(() -> {   // as a live camera: the picture in each frame the screen asks for
            // Frames are handed in on each retry until one is decoded and its row listed.
            ActivityHandlerTest.frame(camera.getCameraManager(), camera.getCropRect(), OLD);
            return listed() == 1;
        });
        assertEquals("出库剩余快递（1）", text(R.id.input));
        // A found parcel is marked checked in the Backend at once, before any confirm.
        assertTrue(Backend.parcel(OLD).get("checked").getAsBoolean());
        settle();
        // OLD has been in for 20 days, so the warning spoken is the over-15-days one.
        assertTrue(spoken().contains("已入库超过15天"));

        screen.findViewById(R.id.input).performClick();
        until(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        assertEquals("2", Backend.parcel(NEWER).get("status").getAsString());    // check 1 only asks
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        until(() -> "出库成功1个".equals(ShadowToast.getTextOfLatestToast()));
        settle();
        // Confirm takes out only the unchecked parcel: NEWER goes from status 2 to 3, the scanned
        // OLD stays at 2, the list empties and the count drops from 2 to 1.
        assertEquals("3", Backend.parcel(NEWER).get("status").getAsString());
        assertEquals("2", Backend.parcel(OLD).get("status").getAsString());
        assertEquals(0, listed());
        assertEquals("未出库1个", text(R.id.number_in));
    }

    @Test
    public void typedNumbersAreCheckedAndTheListOutlivesARestart() throws Exception {
        onShelfA1();
        String id = open("StockTakingActivity");
        // The no_edit button opens a CommomDialog for typing; idling lets it show before
        // getLatestDialog reads it.
        screen.findViewById(R.id.no_edit).performClick();
        shadowMainLooper().idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CommomDialog);
        type(dialog, "");
        assertEquals("运单号不能为空", ShadowToast.getTextOfLatestToast());
        type(dialog, "1234");                           // the dialog stays open after an empty entry
        settle();
        // A number the Backend does not know only toasts and is never listed.
        assertEquals("未找到该快件", ShadowToast.getTextOfLatestToast());
        type(dialog, NEWER);
        until(() -> listed() == 1);
        settle();
        // spoken holds every line since reset, so it has the earlier not-found line as well as
        // NEWER's over-7-days warning.
        assertTrue(spoken().containsAll(Arrays.asList("未找到该快件", "已入库超过7天")));

        // Leaving by back answers the page with 101.
        page.back();
        assertEquals(101, answer(id).getInt("resultCode"));
        // Reopening restores the shelf text and the one listed parcel, so the list outlives the
        // screen.
        open("StockTakingActivity");
        assertEquals("A-A架", text(R.id.frame_code));
        assertEquals(1, listed());
        ListView list = screen.findViewById(R.id.package_list);
        // ListView lays out its rows later than the adapter fills, so wait for the child before
        // reading its views.
        until(() -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals(NEWER, ((TextView) row.findViewById(R.id.no_i)).getText().toString());
        assertEquals("A-1", ((TextView) row.findViewById(R.id.frame_floor)).getText().toString());
        // The row's logo button removes the parcel; once the list is empty the button text loses
        // its count suffix.
        row.findViewById(R.id.iv_delivery_logo).performClick();
        assertEquals(0, listed());
        assertEquals("出库剩余快递", text(R.id.input));
    }

    // ------------------------------------------------------------------ PDA screen

    @Test
    public void pdaScannerBroadcastsAreChecked() throws Exception {
        // This screen has no camera preview; waybills come in through scan as broadcasts.
        onShelfA1();
        open("PdaStockTakingActivity");
        scan("1234");
        settle();
        assertEquals("未找到该快件", ShadowToast.getTextOfLatestToast());
        scan("7310000000000173100000000001XX");     // 30 characters: not a waybill, dropped
        settle();
        scan(OLD);
        until(() -> listed() == 1);
        assertEquals("出库剩余快递（1）", text(R.id.input));
        assertTrue(Backend.parcel(OLD).get("checked").getAsBoolean());
        settle();
        // Exactly two lines are spoken, so the 30-character scan produced no speech.
        assertEquals(Arrays.asList("未找到该快件", "已入库超过15天"), spoken());
        page.back();                                     // unregisters the receiver, disconnects the scan head
        // After back, handing FrameFeed a 64x48 NV21-sized buffer returns false, showing nothing
        // takes frames any more.
        assertFalse(FrameFeed.handIn(new byte[64 * 48 * 3 / 2], 64, 48, 0));
    }

    // ------------------------------------------------------------------ helpers

    /** The page opens the screen; returns the callback id once the screen's first replies came. */
    String open(String name) throws Exception {
        // The token is one the Backend accepts; the JSON is built by concatenation, so name must
        // not contain a quote.
        String id = page.call("PluginScan", "openPage", "{\"page\":\"" + name + "\",\"userToken\":\"token-station\"}");
        screen = page.top();
        assertEquals(name, screen.getClass().getSimpleName());
        // settle waits for the screen's first replies, so callers can assert the count right after
        // opening.
        settle();
        return id;
    }

    /** Shelf A floor 1 chosen in an earlier session (the screen keeps it in the "soldier" preferences). */
    static void onShelfA1() {
        // commit writes synchronously, so the keys are in place before the screen opens and reads
        // them.
        RuntimeEnvironment.getApplication().getSharedPreferences("soldier", Context.MODE_PRIVATE).edit()
                .putString("stock_frame_code", "A").putString("stock_frame_text", "A-A架")
                .putString("stock_floor", "1").putString("stock_floor_total", "3").commit();
    }

    /** Taps the field, taps row position of the picker it opens, and waits for the screen's count. */
    void pick(int field, int position) throws Exception {
        touch(field);
        Activity picker = page.top();
        // The picker on top is either the shelf list (FrameActivity) or the floor list.
        ListView list = picker.findViewById(picker instanceof FrameActivity ? R.id.frame_list : R.id.floor_list);
        // performItemClick needs the laid-out child view, so wait for the adapter row and the
        // child at position.
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() > position && list.getChildCount() > position);
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        // After the tap the picker must close and leave the stock-taking screen on top; settle
        // then waits for the recount.
        page.settle();
        assertEquals(screen, page.top());
        settle();
    }

    /**
     * Submits whatever is set, empty included; the same dialog object is reused across calls, as
     * the typed-numbers test relies on.
     */
    static void type(Dialog dialog, String text) {
        ((EditText) dialog.findViewById(com.lxj.xpopup.R.id.content)).setText(text);
        dialog.findViewById(R.id.submit).performClick();
        shadowMainLooper().idle();
    }

    /**
     * Copies the Backend's spoken array into a fixed-size list in spoken order, so tests can
     * compare it or search it.
     */
    static List<String> spoken() {
        JsonArray a = Backend.state().getAsJsonArray("spoken");
        String[] out = new String[a.size()];
        int i = 0;
        for (JsonElement e : a) out[i++] = e.getAsString();
        return Arrays.asList(out);
    }

}
