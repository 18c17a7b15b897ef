/*
 * Drives the arrival-registration and problem-parcel removal screens end to end under Robolectric,
 * for both the camera screen and the PDA screen. Each test seeds the shared preferences, opens a
 * screen through the page's openPage call and feeds it waybill numbers by camera frame, typing
 * dialog or scan broadcast. It then checks the listed batch, toasts and dialogs, and finally what
 * the backend stored. Waiting goes through until polling and settle, which holds until the
 * screen's HTTP client has no running or queued calls. The local helpers and the inherited
 * ScreenSteps steps all act on the shared page and the current screen field.
 */
package com.xys.libzxing.zxing.activity;

import static com.xys.libzxing.zxing.activity.PickersTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.Manifest;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;
import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.xtgyl.soldier.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.kyleduo.switchbutton.SwitchButton;
import com.xys.libzxing.zxing.utils.ActivityHandlerTest;
import com.newland.pdalibrary.FrameFeed;

import java.io.File;
import java.util.Arrays;
import java.util.List;


import org.json.JSONArray;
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
 * Arrival registration and removal of problem parcels, camera (RecordActivity) and PDA
 * (PdaRecordActivity) screens, opened by the page through PluginScan.openPage with a token the
 * backend stand-in knows. Seed: 73100000000001 (ZTO) in stock; ZTO's default courier 王师傅 (501),
 * 李师傅 (502) too; YUNDA's default 赵师傅 (503); STO has none; 77100000000666 an intercept the user
 * may override, 77100000000668 one he may not. The PDA tests keep the default config (native library).
 */
@RunWith(RobolectricTestRunner.class)
public class RecordTest extends ScreenSteps {
    /**
     * Used only by the removal test, which needs a parcel that the backend already holds in stock.
     */
    static final String STORED = "73100000000001";
    SharedPreferences prefs;

    /** No call carried the user's token over plain http, where anyone on the way reads it. */
    @After
    public void noTokenWentOverPlainHttp() {
        // Compares the JSON text of the backend's log with "[]", so a single recorded call fails
        // the test even when its body passed.
        assertEquals("[]", Backend.state().get("plain_token_calls").toString());
    }

    @Before
    public void setUp() {
        Backend.ensureStarted();
        // Resetting after ensureStarted makes every test start from the seed, whatever earlier
        // tests stored.
        Backend.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The same preferences file the screens use: tests write picked-company and batch keys
        // here before opening a screen, and read record_orders back after closing it.
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("soldier", 0);
    }

    // ------------------------------------------------------------------ camera screen

    @Test
    public void batchWithThePickedCompanyAndItsCouriersIsRegisteredAndTheScreenAnswers101() throws Exception {
        String id = open("RecordActivity", "record");
        SurfaceView preview = screen.findViewById(R.id.capture_preview);
        // The fake surface is never created by itself; calling surfaceCreated on every registered
        // callback lets the screen start its camera path so that frames can be decoded.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback c : holder.getCallbacks()) c.surfaceCreated(holder);
        touch(R.id.company_code);
        ListView companies = page.top().findViewById(R.id.lv_contact);
        // All 10 companies must be loaded before the search text narrows the list.
        until(() -> companies.getAdapter() != null && companies.getAdapter().getCount() == 10);
        ((TextView) page.top().findViewById(R.id.et_search)).setText("zhong");
        // After the search the picker should show a single row, so pick taps row 0.
        pick(R.id.lv_contact, 1);
        assertEquals("中通快递", text(R.id.company_code));
        // Polled because the default courier only arrives with a backend reply.
        until(() -> "王师傅".equals(text(R.id.courier)));        // the company's default courier

        RecordActivity camera = (RecordActivity) screen;
        // One synthetic preview frame with the barcode inside the screen's crop rectangle.
        ActivityHandlerTest.frame(camera.getCameraManager(), camera.getCropRect(), "73100000000011");
        until(() -> listed() == 1);
        touch(R.id.courier);
        // Count 2 makes pick tap index 1, the second courier.
        pick(R.id.courier_list, 2);                              // 李师傅
        assertEquals("李师傅", text(R.id.courier));
        type(typing(), "73100000000012");
        until(() -> listed() == 2);
        // The button label carries the batch size in parentheses and drops back to the bare label
        // once the batch is uploaded.
        assertEquals("完成统计（2）", text(R.id.input));

        screen.findViewById(R.id.input).performClick();
        until(() -> "到件登记成功2个".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, listed());
        assertEquals("完成统计", text(R.id.input));
        // Each arrival keeps the courier that was current when its number came in: 501 for the
        // framed scan, 502 for the number typed after switching.
        assertEquals("ZTO 中通快递 501", arrival("73100000000011"));
        assertEquals("ZTO 中通快递 502", arrival("73100000000012"));
        page.back();
        // answer also asserts that this last callback belongs to the openPage call.
        assertEquals(101, answer(id).getInt("resultCode"));
    }

    @Test
    public void withTheRecordSwitchOnTheCompanyIsGuessedFromTheNumber() throws Exception {
        // With this switch on, the company comes from the number itself rather than from a picked
        // company.
        prefs.edit().putString("delivery_switch_record", "on").commit();
        open("RecordActivity", "record");
        type(typing(), "4310000000123");
        until(() -> listed() == 1);
        assertEquals("赵师傅", text(R.id.courier));
        type(typing(), "ABCDEFGH12");
        until(() -> listed() == 2);
        assertEquals("未能识别快递公司，请手动修改", ShadowToast.getTextOfLatestToast());
        List<com.xys.libzxing.zxing.entity.Package> batch = ((RecordActivity) screen).packageList;
        // The newest number comes first. An unrecognized one gets code -1 and an empty courier id,
        // hence the trailing space.
        assertEquals(Arrays.asList("ABCDEFGH12 -1 其他 ", "4310000000123 YUNDA 韵达快递 503"),
                Arrays.asList(describe(batch.get(0)), describe(batch.get(1))));
    }

    @Test
    public void interceptedParcelJoinsOnlyWhenTheUserGoesOnAndTheBatchIsKeptOnClosing() throws Exception {
        // The picked company has no courier, so kept entries carry an empty courierId.
        prefs.edit().putString("cp_code_select", "STO").putString("cp_name_select", "申通快递").commit();
        open("RecordActivity", "record");
        type(typing(), "77100000000666");
        until(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("该快件为拦截件（寄件人要求退回）,是否继续入库?",
                ((TextView) ask.findViewById(cn.pedant.SweetAlert.R.id.content_text)).getText().toString());
        // The intercepted number stays out of the batch until the dialog is confirmed.
        assertEquals(0, listed());
        ask.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertEquals(1, listed());

        type(typing(), "77100000000668");
        until(() -> "该快件已被拦截，禁止入库".equals(ShadowToast.getTextOfLatestToast()));
        // The refused number only toasts; the batch keeps its one entry.
        assertEquals(1, listed());
        page.back();
        // Closing the screen stores the unfinished batch as a JSON array under record_orders.
        JSONObject kept = new JSONArray(prefs.getString("record_orders", "")).getJSONObject(0);
        assertEquals("77100000000666 STO 申通快递 ", kept.getString("no") + " " + kept.getString("companyCode")
                + " " + kept.getString("companyName") + " " + kept.getString("courierId"));
    }

    @Test
    public void dispatchSwitchOfTheStationAsksFirstAndGoesWithTheBatch() throws Exception {
        zto();
        open("RecordActivity", "record");
        SwitchButton pj = screen.findViewById(R.id.pj);
        // Polled because the switch only shows after the station's settings reply.
        until(() -> pj.getVisibility() == View.VISIBLE);     // the station has pjAuth and recordPj
        assertFalse(pj.isChecked());
        pj.performClick();
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        // Confirming the dialog stores the switch as 1, and the upload then sends record_pj "1".
        assertEquals(1, prefs.getInt("setting_paijian", 0));
        type(typing(), "73100000000013");
        until(() -> listed() == 1);
        screen.findViewById(R.id.input).performClick();
        until(() -> "到件登记成功1个".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", Backend.state().getAsJsonArray("arrivals").get(0).getAsJsonObject().get("record_pj").getAsString());
    }

    @Test
    public void signRemovesTheProblemParcelsFromStock() throws Exception {
        zto();
        open("RecordActivity", "sign");
        // Opened with from "sign", the same screen titles itself and labels its button for
        // removal.
        assertEquals("移除问题件", text(R.id.text_title));
        type(typing(), STORED);
        until(() -> listed() == 1);
        assertEquals("完成移除（1）", text(R.id.input));
        screen.findViewById(R.id.input).performClick();
        until(() -> "移除成功1个".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("4", Backend.parcel(STORED).get("status").getAsString());
        // Removal only changes the parcel's status and records no arrival.
        assertEquals(0, Backend.state().getAsJsonArray("arrivals").size());
        assertEquals("完成移除", text(R.id.input));
    }

    @Test
    public void theKeptBatchIsShownAndTheNextNumberPastAHundredAsksToUploadIt() throws Exception {
        zto();
        JSONArray kept = new JSONArray();
        // Seeds 100 kept entries, 73100000000100 through 73100000000199.
        for (int i = 0; i < 100; i++) {
            kept.put(new JSONObject().put("no", String.valueOf(73100000000100L + i)).put("companyCode", "ZTO")
                    .put("companyName", "中通快递").put("courierId", "501"));
        }
        prefs.edit().putString("record_orders", kept.toString()).commit();
        open("RecordActivity", "record");
        assertEquals(100, listed());
        type(typing(), "73100000000300");
        // The 101st number is not listed; it raises this toast and an upload dialog.
        assertEquals("扫描个数不要超过100个", ShadowToast.getTextOfLatestToast());
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        until(() -> "到件登记成功100个".equals(ShadowToast.getTextOfLatestToast()));
        // Confirming uploads the 100 kept entries and leaves the batch empty; the extra number is
        // not added.
        assertEquals(0, listed());
        assertEquals(100, Backend.state().getAsJsonArray("arrivals").size());
    }

    @Test
    public void anEmptyBatchAndEmptyOrShortNumbersAreRefused() throws Exception {
        zto();
        open("RecordActivity", "record");
        screen.findViewById(R.id.input).performClick();
        // An empty batch is refused before any upload.
        assertEquals("请先扫运单号", ShadowToast.getTextOfLatestToast());
        Dialog dialog = typing();
        type(dialog, "1234567");
        assertEquals("请输入完整运单号", ShadowToast.getTextOfLatestToast());
        // The same dialog object is reused for a second entry.
        type(dialog, "");                                        // the dialog stays up for a correction
        assertEquals("运单号不能为空", ShadowToast.getTextOfLatestToast());
        // settle confirms that no refused number reached the list through a late reply.
        settle();
        assertEquals(0, listed());
    }

    // ------------------------------------------------------------------ PDA screen

    @Test
    public void pdaScanIsRegisteredWithThePhotoOfTheFrameThatCameWithIt() throws Exception {
        zto();
        open("PdaRecordActivity", "record");
        // An NV21 frame holds width*height*3/2 bytes: 64*48*3/2 = 4608, every byte filled with
        // 128.
        byte[] grey = new byte[64 * 48 * 3 / 2];
        Arrays.fill(grey, (byte) 128);
        // handIn returns true while the screen holds the scan head.
        assertTrue(FrameFeed.handIn(grey, 64, 48, 0));   // frames stream in before the scan too
        File photo = new File(screen.getFilesDir(), "73100000000021.jpg");
        assertFalse(photo.exists());
        scan("73100000000021");
        // The frame after the scan is the one saved as the waybill's photo.
        assertTrue(FrameFeed.handIn(grey, 64, 48, 1));
        assertTrue(photo.exists());
        until(() -> listed() == 1);

        screen.findViewById(R.id.input).performClick();
        until(() -> "到件登记成功1个".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("ZTO 中通快递 501", arrival("73100000000021"));
        assertTrue(Backend.state().getAsJsonArray("arrivals").get(0).getAsJsonObject().get("photo").getAsBoolean());
        // The photo file is deleted once it has been uploaded with the arrival.
        assertFalse(photo.exists());
        page.back();                                             // unregisters the scan receiver
        assertFalse(FrameFeed.handIn(grey, 64, 48, 0));          // and lets the scan head go
    }

    @Test
    public void pdaDropsShortAndOverlongScans() throws Exception {
        zto();
        open("PdaRecordActivity", "record");
        scan("1234567");
        // Together with the 7-character scan, this shows that both too-short and too-long scans
        // are dropped before listing.
        scan("731000000000217310000000002199");                  // 30 characters
        settle();
        assertEquals(0, listed());
        // Closing the screen releases the scan receiver for later tests.
        page.back();
    }

    // ------------------------------------------------------------------ helpers

    /** The page opens the screen; returns the callback id once the screen's first replies came. */
    String open(String name, String from) throws Exception {
        // Returns the callback id that the screen's final answer must carry.
        String id = page.call("PluginScan", "openPage", "{\"page\":\"" + name + "\",\"userToken\":\"token-station\",\"from\":\"" + from + "\"}");
        screen = page.top();
        assertEquals(name, screen.getClass().getSimpleName());
        // Waits for the screen's first backend replies, such as default courier and station
        // settings.
        settle();
        return id;
    }

    /** ZTO chosen in an earlier session. */
    void zto() {
        // commit writes synchronously, so the screen sees the choice when it opens.
        prefs.edit().putString("cp_code_select", "ZTO").putString("cp_name_select", "中通快递").commit();
    }

    /** Taps the last row of the picker on top once its list shows count rows; waits for the screen's replies. */
    void pick(int list, int count) throws Exception {
        ListView lv = page.top().findViewById(list);
        // The laid-out child count is checked too, because performItemClick needs the row's view.
        until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == count && lv.getChildCount() == count);
        int last = count - 1;
        lv.performItemClick(lv.getChildAt(last), last, lv.getItemIdAtPosition(last));
        // Lets the picker close, asserts the screen is back on top, then waits for replies the
        // pick triggered.
        page.settle();
        assertEquals(screen, page.top());
        settle();
    }

    /** The hand-typing dialog, opened with the pen button. */
    Dialog typing() {
        screen.findViewById(R.id.no_edit).performClick();
        // Idling the looper makes the dialog show before it is fetched as the latest one.
        shadowMainLooper().idle();
        return ShadowDialog.getLatestDialog();
    }

    static void type(Dialog dialog, String text) {
        ((EditText) dialog.findViewById(com.lxj.xpopup.R.id.content)).setText(text);
        dialog.findViewById(R.id.submit).performClick();
        // Runs the submit handler's posted work so that toasts and list updates are visible to the
        // asserts.
        shadowMainLooper().idle();
    }

    static String describe(com.xys.libzxing.zxing.entity.Package p) {
        // Joins number, company code, company name and courier id with single spaces, so an empty
        // courier id leaves a trailing space.
        return p.getNo() + " " + p.getCompanyCode() + " " + p.getCompanyName() + " " + p.getCourierId();
    }

    /** Company code, name and courier id the backend stored for the waybill's arrival. */
    static String arrival(String no) {
        for (JsonElement e : Backend.state().getAsJsonArray("arrivals")) {
            JsonObject a = e.getAsJsonObject();
            // Matches on recipient_no and returns the first arrival that matches.
            if (a.get("recipient_no").getAsString().equals(no)) {
                return a.get("company_code").getAsString() + " " + a.get("company_name").getAsString() + " " + a.get("courier_id").getAsString();
            }
        }
        // A missing arrival yields null, so the caller's assertEquals fails showing null.
        return null;
    }

}
