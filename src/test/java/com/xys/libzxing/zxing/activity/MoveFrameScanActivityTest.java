package com.xys.libzxing.zxing.activity;

import static com.xys.libzxing.zxing.activity.PickersTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import backend.Backend;
import cn.xtgyl.soldier.R;
import cn.xtgyl.soldier.Start;
import com.google.gson.JsonObject;
import com.xys.libzxing.zxing.utils.ActivityHandlerTest;
import io.dcloud.Webview;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Moving parcels to another shelf, camera and PDA screens, each opened by the page through the
 * launcher with a token the backend stand-in knows; parcels are found by a camera frame, the PDA
 * broadcast, a typed waybill or the filter sheet, then moved through the shelf/floor dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class MoveFrameScanActivityTest {
    // seed parcels in stock: ZTO on A-1 (20 days old), YUNDA on A-1 (10 days), SF on B-1 (today); YTO is out
    static final String ZTO = "73100000000001", YUNDA = "4310000000001", SF = "SF1000000000001", OUT = "YT1000000000001";
    Start.Page page;
    AppCompatActivity screen;

    /** No call carried the user's token over plain http, where anyone on the way reads it. */
    @After
    public void noTokenWentOverPlainHttp() {
        assertEquals("[]", Backend.state().get("plain_token_calls").toString());
    }

    @Before
    public void setUp() {
        Backend.ensureStarted();
        Backend.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        page = new Start.Page();
    }

    /** The page opens the screen; it is ready once the shelves came (and, for the camera, its preview is up). */
    void open(String name) throws Exception {
        page.call("PluginScan", "openPage", "{\"page\":\"" + name + "\",\"userToken\":\"token-station\"}");
        screen = (AppCompatActivity) page.top();
        SurfaceView preview = screen.findViewById(R.id.capture_preview);
        if (screen instanceof MoveFrameScanActivity) {
            for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) c.surfaceCreated(preview.getHolder());
        }
        Field frames = screen.getClass().getDeclaredField("frameArray");
        frames.setAccessible(true);
        until(() -> {
            try {
                return frames.get(screen) != null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
    }

    ListView list() {
        return screen.findViewById(R.id.package_list);
    }

    /** The waybill numbers the list shows, in order. */
    List<String> listed() {
        List<String> nos = new ArrayList<>();
        ListView lv = list();
        for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
            nos.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.no_i)).getText().toString());
        }
        return nos;
    }

    /** The take code a row shows (with the old place after a move). */
    String takeCode(int row) {
        return ((TextView) list().getAdapter().getView(row, null, list()).findViewById(R.id.tv_delivery_name)).getText().toString();
    }

    void waitListed(String... nos) {
        until(() -> listed().equals(Arrays.asList(nos)) && list().getChildCount() == nos.length);
    }

    /** Taps the row of a list as a user does. */
    static void tap(ListView lv, int position) {
        lv.performItemClick(lv.getChildAt(position - lv.getFirstVisiblePosition()), position, lv.getItemIdAtPosition(position));
    }

    /** Taps row `position` of the picker on top, once its rows are in, and goes back with the choice. */
    void pick(int listId, int position) {
        ListView lv = page.top().findViewById(listId);
        until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > position && lv.getChildCount() > position);
        tap(lv, position);
        page.settle();
    }

    void click(View v) {
        v.performClick();
        page.settle();
    }

    /** Types a waybill into the manual-entry dialog and confirms. */
    Dialog type(String no) {
        click(screen.findViewById(R.id.no_edit));
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.content)).setText(no);
        d.findViewById(R.id.submit).performClick();
        shadowMainLooper().idle();
        return d;
    }

    /** Moves the selected rows through the shelf/floor dialog: shelf row, floor row of the pickers. */
    void moveTo(int frameRow, int floorRow) {
        click(screen.findViewById(R.id.input));
        Dialog d = ShadowAlertDialog.getLatestAlertDialog();
        click(d.findViewById(R.id.frame_code));
        pick(R.id.frame_list, frameRow);
        click(d.findViewById(R.id.floor));
        pick(R.id.floor_list, floorRow);
        d.findViewById(R.id.makesure).performClick();
    }

    static void awaitPlace(String no, String frame, String floor) {
        until(() -> frame.equals(Backend.parcel(no).get("frame_code").getAsString()));
        JsonObject p = Backend.parcel(no);
        assertEquals(floor, p.get("floor").getAsString());
    }

    String lastCallback() {
        List<Webview.Callback> callbacks = page.webview.callbacks();
        return callbacks.get(callbacks.size() - 1).message;
    }

    void scan(String code) {
        screen.sendBroadcast(new Intent("nlscan.action.SCANNER_RESULT").putExtra("SCAN_STATE", "ok").putExtra("SCAN_BARCODE1", code));
        shadowMainLooper().idle();
    }

    /** A finger's tap on a field of the filter sheet (it acts on touch, not on click). */
    void touch(View v) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        page.settle();
    }

    // ------------------------------------------------------------------ camera screen

    @Test
    public void scannedAndTypedParcelsMoveToTheChosenShelfAndFloor() throws Exception {
        open("MoveFrameScanActivity");
        ActivityHandlerTest.frame(((MoveFrameScanActivity) screen).getCameraManager(), ((MoveFrameScanActivity) screen).getCropRect(), ZTO);
        waitListed(ZTO);
        type(YUNDA);
        waitListed(ZTO, YUNDA);

        click(screen.findViewById(R.id.ckb_main));   // select all
        moveTo(1, 1);                                  // B架, floor 2
        awaitPlace(ZTO, "B", "2");
        awaitPlace(YUNDA, "B", "2");
        // the list is asked again: the rows show the new take codes and the old place
        until(() -> takeCode(0).equals(Backend.parcel(ZTO).get("take_code_final").getAsString() + "(A1)"));
        assertEquals("移库成功2个", ShadowToast.getTextOfLatestToast());

        page.back();
        assertEquals(101, new JSONObject(lastCallback()).getInt("resultCode"));
    }

    @Test
    public void theFilterAddsOnlyTheParcelsOfItsCompanyShelfFloorAndDates() throws Exception {
        open("MoveFrameScanActivity");
        click(screen.findViewById(R.id.image_filter));
        DialogFragment sheet = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("dialog");
        View v = sheet.requireView();
        touch(v.findViewById(R.id.company_code));
        ListView companies = page.top().findViewById(R.id.lv_contact);
        until(() -> companies.getChildCount() > 0);
        ((EditText) page.top().findViewById(R.id.et_search)).setText("yunda");
        until(() -> companies.getAdapter().getCount() == 1);
        pick(R.id.lv_contact, 0);
        touch(v.findViewById(R.id.frame_code));
        pick(R.id.frame_list, 0);                       // A架
        touch(v.findViewById(R.id.floor));
        pick(R.id.floor_list, 0);                       // floor 1
        // from: one year back on the year wheel (to: today)
        NumberPicker year = (NumberPicker) ((ViewGroup) v.findViewById(R.id.picker1)).getChildAt(0);
        int y = Calendar.getInstance().get(Calendar.YEAR);
        shadowOf(year).getOnValueChangeListener().onValueChange(year, y, y - 1);

        v.findViewById(R.id.makesure).performClick();
        waitListed(YUNDA);   // not the ZTO parcel on A-1, nor the SF one of today on B-1
    }

    @Test
    public void aDeletedRowLeavesAndTheRestIsThereWhenTheScreenOpensAgain() throws Exception {
        open("MoveFrameScanActivity");
        type(ZTO);
        waitListed(ZTO);
        type(SF);
        waitListed(ZTO, SF);
        tap(list(), 0);
        click(screen.findViewById(R.id.clear_btn));
        waitListed(SF);

        page.back();
        open("MoveFrameScanActivity");
        waitListed(SF);
        assertEquals(Backend.parcel(SF).get("take_code_final").getAsString(), takeCode(0));
    }

    @Test
    public void anEmptyWaybillIsRefusedAndNothingSelectedMovesNothing() throws Exception {
        open("MoveFrameScanActivity");
        click(screen.findViewById(R.id.ckb_main));     // select all, with nothing listed yet
        Dialog d = type("");
        assertEquals("运单号不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(d.getWindow().getDecorView().isAttachedToWindow());
        assertEquals(0, listed().size());
        ((EditText) d.findViewById(R.id.content)).setText(ZTO);   // the same dialog, now with a waybill
        d.findViewById(R.id.submit).performClick();
        shadowMainLooper().idle();
        assertTrue(!d.getWindow().getDecorView().isAttachedToWindow());
        waitListed(ZTO);
        tap(list(), 0);
        type(SF);                                      // the list is built again and shows no row selected
        waitListed(ZTO, SF);

        click(screen.findViewById(R.id.input));
        assertEquals("您还没有选择要移库的单号", ShadowToast.getTextOfLatestToast());
    }

    // ------------------------------------------------------------------ PDA screen

    @Test
    public void pdaScansFindTheParcelInStockAndMoveIt() throws Exception {
        open("PdaMoveFrameScanActivity");
        scan(OUT);
        until(() -> "没有查找到包裹或已出库".equals(ShadowToast.getTextOfLatestToast()));
        scan(SF);
        waitListed(SF);

        tap(list(), 0);
        moveTo(0, 2);                                  // A架, floor 3
        awaitPlace(SF, "A", "3");
        page.back();
        assertEquals(101, new JSONObject(lastCallback()).getInt("resultCode"));
    }
}
