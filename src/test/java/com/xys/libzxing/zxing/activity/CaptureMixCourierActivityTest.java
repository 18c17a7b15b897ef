package com.xys.libzxing.zxing.activity;

import static com.xys.libzxing.zxing.activity.CaptureStreamActivityTest.set;
import static com.xys.libzxing.zxing.activity.PickersTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import com.xys.libzxing.zxing.speech.DictationTest;
import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import backend.Backend;
import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.xtgyl.soldier.R;
import cn.xtgyl.soldier.Start;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.huawei.hms.mlsdk.text.MLTextAnalyzer;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.xys.libzxing.zxing.dialog.Multi3InputDialog;
import com.xys.libzxing.zxing.utils.ActivityHandlerTest;
import com.zenvitor.Soldier;
import io.dcloud.Webview;

import java.time.Duration;
import java.util.List;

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
 * In-stock to a pick-up address, from the page's openPage: the waybill and the label's name and
 * mobile through the shadow camera (Huawei OCR stand-in), the pick-up address managed and chosen
 * in TakeAddressActivity, the parcel submitted to the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptureMixCourierActivityTest {
    static final String WAYBILL = "YT7412589630147";
    final Start.Page page = new Start.Page();
    CaptureMixCourierActivity screen;

    /** No call carried the user's token over plain http, where anyone on the way reads it. */
    @After
    public void noTokenWentOverPlainHttp() {
        assertEquals("[]", Backend.state().get("plain_token_calls").toString());
    }

    @Before
    public void setUp() {
        Backend.ensureStarted();
        Backend.reset();
        Soldier.iScanTip = 1; // as in a fresh app process
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    /** The page opens the screen; its preview surface comes up; it is ready once its number came. */
    void open() {
        page.call("PluginScan", "openPage", "{\"page\":\"CaptureMixCourierActivity\",\"userToken\":\"token-station\",\"userId\":\"1\"}");
        screen = (CaptureMixCourierActivity) page.top();
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) screen.findViewById(R.id.capture_preview)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback c : holder.getCallbacks()) c.surfaceCreated(holder);
        until(() -> !text(screen, R.id.number).isEmpty());
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** A finger lifted on the field, as the screen's onTouch listener expects; the screen it opens comes up. */
    Activity touch(int id) {
        View v = screen.findViewById(id);
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        page.settle();
        return page.top();
    }

    /** The row of the address list once the list holds count rows, laid out. */
    static View row(Activity addresses, int count, int position) {
        RecyclerView list = addresses.findViewById(R.id.take_address_list);
        until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count && list.getChildCount() == count);
        return list.getChildAt(position);
    }

    /** Taps a row of the picker's list once it holds count rows; the picker goes back. */
    void choose(Activity picker, int id, int count, int position) {
        ListView lv = picker.findViewById(id);
        until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == count && lv.getChildCount() > 0);
        lv.performItemClick(lv.getChildAt(position), position, lv.getItemIdAtPosition(position));
        page.settle();
    }

    /** A finger swiping the row to the left: its edit and delete buttons show. */
    static void swipe(View row) {
        float y = row.getHeight() / 2f, x = row.getWidth() - 5;
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x - row.getWidth() / 2f, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x - row.getWidth() / 2f, y, 0));
        shadowMainLooper().idleFor(Duration.ofMillis(300));
        until(() -> row.findViewById(R.id.delete_text).getLeft() + row.findViewById(R.id.delete_layout).getLeft() < row.getWidth());
    }

    /** The input dialog now showing (not the one before), with the texts typed into its fields. */
    static Multi3InputDialog dialog(Dialog before, String... typed) throws Exception {
        until(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof Multi3InputDialog);
        Multi3InputDialog d = (Multi3InputDialog) ShadowDialog.getLatestDialog();
        for (int i = 0; i < typed.length; i++) d.getEditText(i).setText(typed[i]);
        return d;
    }

    static JsonObject location(String id) {
        for (JsonElement e : Backend.state().getAsJsonArray("take_locations")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    String lastAnswer() {
        List<Webview.Callback> answers = page.webview.callbacks();
        return answers.get(answers.size() - 1).message;
    }

    @Test
    public void aParcelGoesInWithThePickUpAddressAddedBoundAndChosenForIt() throws Exception {
        set(page, "user_instock_ocr_scan_model", "3"); // the Huawei engine, which reads the name too
        open();
        MLTextAnalyzer.nextFrameText("收张三 13800138000");
        ActivityHandlerTest.frame(screen.getCameraManager(), screen.getCropRect(), WAYBILL);
        until(() -> text(screen, R.id.take_type).equals("默认通知") && text(screen, R.id.company_code).equals("圆通速递"));
        assertEquals(WAYBILL, text(screen, R.id.text_recipient_no));
        assertEquals("13800138000", text(screen, R.id.rec_mobile));
        assertEquals("张三", text(screen, R.id.rec_name));
        String number = text(screen, R.id.number);

        Activity addresses = touch(R.id.take_address);
        row(addresses, 2, 0);
        addresses.findViewById(R.id.take_address_add).performClick();
        Dialog add = dialog(null, "3号楼快递柜");
        add.findViewById(R.id.submit).performClick();
        View added = row(addresses, 3, 2);
        assertEquals("3号楼快递柜", text(added, R.id.take_address_name));
        assertEquals("绑定站点", text(added, R.id.station_bind));

        added.findViewById(R.id.station_bind).performClick();
        Multi3InputDialog bind = dialog(add, "13600000002");
        EditText shop = bind.getEditText(1);
        until(() -> shop.getText().toString().equals("社区小店")); // the station's name, asked by its mobile
        bind.findViewById(R.id.submit).performClick();
        until(() -> row(addresses, 3, 2) != added);
        View bound = row(addresses, 3, 2);
        assertEquals("修改站点", text(bound, R.id.station_bind));
        assertEquals("驿站", text(bound, R.id.station_type));

        bound.findViewById(R.id.front_layout).performClick();
        page.settle();
        assertSame(screen, page.top());
        assertEquals("3号楼快递柜", text(screen, R.id.take_address));

        screen.findViewById(R.id.input).performClick();
        until(() -> Backend.parcel(WAYBILL) != null);
        JsonObject parcel = Backend.parcel(WAYBILL);
        JsonObject location = location(parcel.get("takeLocationId").getAsString());
        assertEquals("3号楼快递柜", location.get("take_location").getAsString());
        assertEquals("3002", location.get("take_user_id").getAsString());
        assertEquals("YTO", parcel.get("company_code").getAsString());
        assertEquals("13800138000", parcel.get("mobile").getAsString());
        assertEquals("张三", parcel.get("rec_name").getAsString());
        assertEquals(number, parcel.get("number").getAsString());
        assertEquals(WAYBILL + ".jpg", parcel.get("instock_photo").getAsString()); // the frame, kept by the decoder
        until(() -> text(screen, R.id.text_recipient_no).isEmpty());

        page.back();
        assertEquals("{\"resultCode\":101,\"extras\":{}}", lastAnswer());
    }

    /** Rename and delete by swiping a row; an empty name and deleting the chosen address are refused; the row below a deleted one acts on its own address. */
    @Test
    public void addressesAreRenamedAndDeletedButNotTheChosenOne() throws Exception {
        set(page, "take_address_name_1", "东门超市");
        set(page, "take_address_id_1", "2");
        open();
        assertEquals("东门超市", text(screen, R.id.take_address));
        Activity addresses = touch(R.id.take_address);
        View other = row(addresses, 2, 0);
        assertEquals("驿站", text(other, R.id.station_type));
        swipe(other);
        other.findViewById(R.id.edit_text).performClick();
        Multi3InputDialog rename = dialog(null, "");
        rename.findViewById(R.id.submit).performClick();
        assertEquals("代收点名称不能为空", ShadowToast.getTextOfLatestToast());
        rename.findViewById(R.id.cancel).performClick();
        other.findViewById(R.id.edit_text).performClick();
        dialog(rename, "1号楼便利店").findViewById(R.id.submit).performClick();
        until(() -> location("1").get("take_location").getAsString().equals("1号楼便利店"));
        until(() -> text(row(addresses, 2, 0), R.id.take_address_name).equals("1号楼便利店"));

        View renamed = row(addresses, 2, 0);
        swipe(renamed);
        renamed.findViewById(R.id.delete_text).performClick();
        ((SweetAlertDialog) ShadowDialog.getLatestDialog()).findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        row(addresses, 1, 0);
        assertNull(location("1"));

        View chosen = row(addresses, 1, 0);
        swipe(chosen);
        chosen.findViewById(R.id.delete_text).performClick();
        assertEquals("选中的地址不能删除", ShadowToast.getTextOfLatestToast());
        chosen.findViewById(R.id.front_layout).performClick();
        page.settle();
        assertSame(screen, page.top());
        assertEquals("东门超市", text(screen, R.id.take_address));
        assertEquals("2", screen.findViewById(R.id.take_address).getTag());
    }

    /** Without a company the parcel isn't sent; the company and notice-type pickers fill the form. */
    @Test
    public void companyAndNoticeTypeComeFromThePickers() {
        open();
        screen.findViewById(R.id.input).performClick();
        assertEquals("请选择快递公司", ShadowToast.getTextOfLatestToast());

        Activity companies = touch(R.id.company_code);
        ListView all = companies.findViewById(R.id.lv_contact);
        until(() -> all.getAdapter() != null && all.getAdapter().getCount() == 10); // the search box listens once the list came
        ((TextView) companies.findViewById(R.id.et_search)).setText("shun");
        choose(companies, R.id.lv_contact, 1, 0);
        assertEquals("顺丰速运", text(screen, R.id.company_code));
        assertEquals("SF", screen.findViewById(R.id.company_code).getTag());
        assertEquals("SF", screen.getSharedPreferences("soldier", 0).getString("cp_code", ""));

        screen.findViewById(R.id.flag_tip).performClick();
        page.settle();
        choose(page.top(), R.id.notice_list, 4, 1);
        assertEquals("电话通知", text(screen, R.id.take_type));
        assertEquals(2, screen.findViewById(R.id.take_type).getTag());
    }

    /** The waybill said into the recogniser, once its fee is confirmed, is looked up: the courier's advice fills the recipient. */
    @Test
    public void dictatedWaybillIsLookedUp() {
        open();
        screen.findViewById(R.id.speech_rec).performClick();
        CaptureStreamActivityTest.confirm();
        until(() -> ShadowDialog.getLatestDialog() instanceof RecognizerDialog);
        DictationTest.say("单号四三一零零零零零零零零九九");
        until(() -> text(screen, R.id.rec_mobile).equals("13912345678"));
        assertEquals("4310000000099", text(screen, R.id.text_recipient_no));
        assertEquals("韵达快递", text(screen, R.id.company_code));
        assertEquals("李四", text(screen, R.id.rec_name));
        assertEquals("电话通知", text(screen, R.id.take_type));
        assertEquals(1, Backend.state().getAsJsonArray("voice_charges").size());
        assertFalse(text(screen, R.id.number).isEmpty());
    }

    /** An input dialog made with the context alone shows one field to type into. */
    @Test
    public void anInputDialogWithoutHintsHasOneField() throws Exception {
        open();
        Multi3InputDialog d = new Multi3InputDialog(screen);
        d.show();
        shadowMainLooper().idle();
        d.getEditText(0).setText("3号楼快递柜");
        d.findViewById(R.id.submit).performClick();
        assertEquals(1, ((ViewGroup) d.findViewById(R.id.inputs)).getChildCount());
    }
}
