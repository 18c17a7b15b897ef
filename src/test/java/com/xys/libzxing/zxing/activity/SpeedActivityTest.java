package com.xys.libzxing.zxing.activity;

import static com.xys.libzxing.zxing.activity.CaptureStreamActivityTest.MAC;
import static com.xys.libzxing.zxing.activity.CaptureStreamActivityTest.confirm;
import static com.xys.libzxing.zxing.activity.PickersTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.Manifest;
import android.app.Dialog;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.CheckBox;
import android.widget.ListView;

import backend.Backend;
import cn.xtgyl.soldier.R;
import cn.xtgyl.soldier.Start;

import com.ant.phone.xmedia.algorithm.OCR;
import com.dorridex.station.OcrFeed;
import com.google.gson.JsonObject;
import com.xys.libzxing.zxing.dialog.Multi3InputDialog;
import com.xys.libzxing.zxing.dialog.SingleChoiceDialog;
import com.xys.libzxing.zxing.utils.ActivityHandlerTest;
import com.zenvitor.Soldier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Fast in-stock, from the page's openPage: one camera frame gives the waybill (barcode) and the mobile (Ant OCR stand-in). */
@RunWith(RobolectricTestRunner.class)
public class SpeedActivityTest {
    final Start.Page page = new Start.Page();
    SpeedActivity screen;

    /** No call carried the user's token over plain http, where anyone on the way reads it. */
    @After
    public void noTokenWentOverPlainHttp() {
        assertEquals("[]", Backend.state().get("plain_token_calls").toString());
    }

    @Before
    public void freshStart() {
        Backend.ensureStarted();
        Backend.reset();
        Soldier.iScanTip = 1; // as in a fresh app process: earlier tests' screens leave their scan phase behind
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** The page opens the screen; its camera comes up; it is ready once its pick-up code shows. */
    void open() {
        open("SpeedActivity");
    }

    void open(String name) {
        page.call("PluginScan", "openPage", "{\"page\":\"" + name + "\",\"userToken\":\"token-station\",\"userId\":\"1\",\"from\":\"activity\"}");
        screen = (SpeedActivity) page.top();
        SurfaceView preview = screen.findViewById(R.id.capture_preview);
        for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) c.surfaceCreated(preview.getHolder());
        until(() -> !text(R.id.com_number).isEmpty());
    }

    String text(int id) {
        return CaptureStreamActivityTest.text(screen, id);
    }

    /** One NV21 preview frame with the waybill's Code 128 bars upright in the crop rectangle; the label's text goes to the OCR stand-in. */
    void frame(String waybill, String label) {
        if (label != null) OCR.nextFrameText(label);
        ActivityHandlerTest.frame(screen.getCameraManager(), screen.getCropRect(), waybill);
    }

    /** Types into the input dialog on top and confirms it. */
    static void fill(String value) throws Exception {
        Multi3InputDialog d = (Multi3InputDialog) ShadowDialog.getLatestDialog();
        d.getEditText(0).setText(value);
        d.findViewById(R.id.submit).performClick();
        shadowMainLooper().idle();
    }

    @Test
    public void aFrameGivesTheParcelThatIsStoredAsShownAndPrinted() throws Exception {
        CaptureStreamActivityTest.pairPrinter();
        CaptureStreamActivityTest.set(page, "1_instock_new_print_takecode", "on");
        CaptureStreamActivityTest.set(page, "default_bluetooth_device_name", "QR-386A");
        CaptureStreamActivityTest.set(page, "default_bluetooth_device_address", MAC);
        open();
        String no = "73100000000123";
        frame(no, "张三 13800138000");
        until(() -> text(R.id.edit_rec_name).equals("张三") && text(R.id.edit_courier).equals("王师傅"));
        assertEquals("中通快递 13800138000", text(R.id.edit_company_code) + " " + text(R.id.edit_rec_mobile));
        assertEquals("A-A架", text(R.id.edit_frame_code));
        assertEquals("1-上层", text(R.id.edit_floor));
        String shown = text(R.id.com_number);
        assertTrue(shown, shown.matches("A-1-\\d{2}1")); // the day and number 1

        screen.findViewById(R.id.input).performClick();
        JsonObject p = CaptureStreamActivityTest.stored(no, "ZTO 13800138000 A 1 " + shown);
        assertEquals(no + ".jpg", p.get("instock_photo").getAsString()); // the station's instockPhoto is on: the scan area goes along
        assertTrue(p.get("instock_photo_bytes").getAsInt() > 0);
        String label = CaptureStreamActivityTest.printed();
        assertTrue(label, label.contains(shown) && label.contains(no));
    }

    /** SpeedMixActivity reads the waybill and the mobile through its own decode handler: with the jhdd engine from one frame, with the Ant engine from two. */
    @Test
    public void speedMixFrameGivesWaybillAndMobileWithTheAntAndTheJhddEngine() {
        for (String engine : new String[] {"0", "3"}) {
            CaptureStreamActivityTest.set(page, "user_instock_ocr_scan_model", engine);
            open("SpeedMixActivity");
            String no = "7310000000013" + engine;
            if (engine.equals("3")) OcrFeed.nextFrameText("收件人", "13800138000"); // one frame with both
            frame(no, null);
            if (engine.equals("0")) { // the waybill alone; the screen then reads the mobile only
                until(() -> text(R.id.edit_recipient_no).equals(no) && Soldier.iScanTip == 2);
                frame(null, "13800138000");
            }
            until(() -> text(R.id.edit_rec_mobile).equals("13800138000") && text(R.id.edit_courier).equals("王师傅"));
            assertEquals(no, text(R.id.edit_recipient_no));
            screen.findViewById(R.id.input).performClick();
            CaptureStreamActivityTest.stored(no, "ZTO 13800138000 A 1 " + text(R.id.com_number));
            page.back();
        }
    }

    /** A station with random take codes and car-seal numbers; a COD parcel asks for its amount. */
    @Test
    public void randomTakeCodeCarSealAndCodAmount() throws Exception {
        Backend.setting("showContainerNo", "1");
        Backend.setting("msg_code_type", "0");
        CaptureStreamActivityTest.set(page, "1_instock_msg_code_type", "0");
        open();
        until(() -> text(R.id.com_number).matches("A-1-\\d{4}"));
        String shown = text(R.id.com_number);
        screen.findViewById(R.id.lock_container_no).performClick();
        fill("CS-0088");

        String no = "4310000000099";
        frame(no, "张三 13800138000");
        until(() -> text(R.id.edit_rec_name).equals("张三") && text(R.id.edit_courier).equals("赵师傅"));
        screen.findViewById(R.id.input).performClick();
        fill("12.5");
        JsonObject p = CaptureStreamActivityTest.stored(no, "YUNDA 13800138000 A 1 " + shown);
        assertEquals("CS-0088", p.get("containerNo").getAsString());
        assertEquals("1", p.get("cod").getAsString());
        assertEquals("（代收货款：12.5元)", p.get("memo").getAsString());
    }

    /** A waybill whose courier sends the SMS: with the privacy setting on it goes in without a mobile. */
    @Test
    public void smsAgentParcelGoesInWithoutAMobile() {
        CaptureStreamActivityTest.set(page, "1_instock_sms_privacy", "on");
        open();
        String no = "JT1000000000099";
        frame(no, null);
        until(() -> text(R.id.take_type).equals("代发"));
        assertTrue(((CheckBox) screen.findViewById(R.id.sms_agent)).isChecked());
        screen.findViewById(R.id.input).performClick();
        until(() -> Backend.parcel(no) != null);
        assertEquals("1", Backend.parcel(no).get("smsAgentType").getAsString());
        assertEquals("", Backend.parcel(no).get("mobile").getAsString());
    }

    /** A short mobile is refused; four digits that several members' mobiles end in ask which one, and whether to merge. */
    @Test
    public void shortMobileRefusedAndMemberChosenToMerge() {
        open();
        String no = "73100000000124";
        frame(no, null);
        until(() -> text(R.id.edit_courier).equals("王师傅"));
        CaptureStreamActivityTest.type(screen, R.id.edit_rec_mobile, "1380013800");
        screen.findViewById(R.id.input).performClick();
        assertEquals("手机号格式错误", ShadowToast.getTextOfLatestToast());

        CaptureStreamActivityTest.type(screen, R.id.edit_rec_mobile, "5678");
        until(() -> ShadowDialog.getLatestDialog() instanceof SingleChoiceDialog);
        Dialog merge = ShadowDialog.getLatestDialog();
        PickersTest.tap((ListView) merge.findViewById(R.id.listView), 2);
        merge.findViewById(R.id.btnCancel).performClick(); // the button whose listener merges
        assertEquals("13800135678", text(R.id.edit_rec_mobile));
        assertEquals("张小三", text(R.id.edit_rec_name));
        screen.findViewById(R.id.input).performClick();
        confirm(); // 此用户要求送货上门,是否继续入库?
        until(() -> Backend.parcel(no) != null);
        JsonObject p = Backend.parcel(no);
        assertEquals("13800135678", p.get("mobile").getAsString());
        assertEquals("1", p.get("member_merge").getAsString());
        assertEquals("4", p.get("user_member_id").getAsString());
    }

    /** CaptureStreamActivity's switch opens fast in-stock, whose common in-stock goes back to it. */
    @Test
    public void switchesBetweenCameraAndFastInStock() {
        page.call("PluginScan", "openPage", "{\"page\":\"CaptureStreamActivity\",\"userToken\":\"token-station\",\"userId\":\"1\"}");
        page.top().findViewById(R.id.speed_input).performClick();
        page.settle();
        screen = (SpeedActivity) page.top();
        assertEquals("activity", screen.getIntent().getStringExtra("from"));
        screen.findViewById(R.id.common_input).performClick();
        page.settle();
        CaptureStreamActivity back = (CaptureStreamActivity) page.top();
        assertEquals("speed_activity token-station", back.getIntent().getStringExtra("from") + " " + back.getIntent().getStringExtra("userToken"));
    }
}
