package com.xys.libzxing.zxing.activity;

import static com.xys.libzxing.zxing.activity.CaptureStreamActivityTest.confirm;
import static com.xys.libzxing.zxing.activity.CaptureStreamActivityTest.set;
import static com.xys.libzxing.zxing.activity.CaptureStreamActivityTest.type;
import static com.xys.libzxing.zxing.activity.PickersTest.until;
import static com.xys.libzxing.zxing.activity.SpeedActivityTest.fill;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;
import cn.xtgyl.soldier.R;
import cn.xtgyl.soldier.Start;

import com.ant.phone.xmedia.algorithm.OCR;
import com.google.gson.JsonObject;
import com.newland.pdalibrary.FrameFeed;
import com.xys.libzxing.zxing.dialog.SingleChoiceDialog;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * In-stock on a PDA, from the page's openPage: waybills and shelf codes come from the scan key (the
 * scanner's broadcast), the mobile from the scan head's frames (the OCR stand-in reads the text
 * given to it). A PDA screen: default Robolectric config only (the scan engine library loads in
 * one sandbox per JVM).
 */
@RunWith(RobolectricTestRunner.class)
public class PdaActivityTest {
    final Start.Page page = new Start.Page();
    PdaActivity screen;

    @BeforeClass
    public static void startBackend() {
        Backend.ensureStarted();
    }

    /** No call carried the user's token over plain http, where anyone on the way reads it. */
    @After
    public void noTokenWentOverPlainHttp() {
        assertEquals("[]", Backend.state().get("plain_token_calls").toString());
    }

    @Before
    public void resetBackend() {
        Backend.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /** The page opens the screen; it is ready once its shelf and pick-up number came. */
    void open() {
        page.call("PluginScan", "openPage", "{\"page\":\"PdaActivity\",\"userToken\":\"token-station\",\"userId\":\"1\"}");
        screen = (PdaActivity) page.top();
        until(() -> text(R.id.com_number).startsWith("取件码:"));
    }

    String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The scan key: the scanner broadcasts the code it read. */
    void scan(String code) {
        screen.sendBroadcast(new Intent("nlscan.action.SCANNER_RESULT").putExtra("SCAN_STATE", "ok").putExtra("SCAN_BARCODE1", code));
        shadowMainLooper().idle();
    }

    /** One scan-head frame (YV12, 1280x800) of a label with these lines on it. */
    void frame(String... lines) {
        OCR.nextFrameText(lines);
        byte[] yv12 = new byte[1280 * 800 * 3 / 2];
        Arrays.fill(yv12, (byte) 128);
        assertTrue(FrameFeed.handIn(yv12, 1280, 800, 0));
        shadowMainLooper().idle();
    }

    void submit() {
        screen.findViewById(R.id.input).performClick();
        shadowMainLooper().idle();
    }

    /** Needs the printer shadow of PluginScanTest in the default config (src/test/resources/robolectric.properties). */
    @Test
    public void aParcelScannedOnThePdaIsStoredAsShownAndItsTakeCodePrinted() throws Exception {
        CaptureStreamActivityTest.pairPrinter();
        set(page, "1_instock_new_print_takecode", "on");
        set(page, "default_bluetooth_device_name", "QR-386A");
        set(page, "default_bluetooth_device_address", CaptureStreamActivityTest.MAC);
        open();
        assertEquals("A-A架", text(R.id.frame_code));
        assertEquals("1-上层", text(R.id.floor));
        String no = "73100000000099";
        scan(no);
        // the company guessed from the number, its default courier, the recipient the courier's data names
        until(() -> text(R.id.courier).equals("王师傅") && text(R.id.rec_name).equals("张三"));
        assertEquals("中通快递", text(R.id.company_code));
        EditText mobile = screen.findViewById(R.id.rec_mobile);
        assertEquals("13800138000", text(R.id.rec_mobile));
        // the courier's data masks the middle digits: the screen marks the ones it filled in, until the label is read
        assertEquals(1, ((Spanned) mobile.getText()).getSpans(0, 11, ForegroundColorSpan.class).length);
        frame("收件人 张三 13800138000");
        until(() -> ((Spanned) mobile.getText()).getSpans(0, 11, ForegroundColorSpan.class).length == 0
                && new File(screen.getFilesDir(), no + ".jpg").exists());
        String company = text(R.id.company_code), shelf = text(R.id.frame_code), floor = text(R.id.floor), shown = text(R.id.com_number);

        submit();
        until(() -> Backend.parcel(no) != null);
        JsonObject p = Backend.parcel(no);
        assertEquals(company, p.get("company_name").getAsString());
        assertEquals("13800138000", p.get("mobile").getAsString());
        assertEquals("张三", p.get("rec_name").getAsString());
        assertEquals(shelf, p.get("frame_code").getAsString() + "-A架");
        assertEquals(floor, p.get("floor").getAsString() + "-上层");
        assertEquals(shown, "取件码:" + p.get("take_code_final").getAsString());
        assertEquals("501", p.get("courierId").getAsString());
        assertEquals(no + ".jpg", p.get("instock_photo").getAsString());
        assertEquals("PDA", p.get("comeFrom").getAsString());
        until(() -> text(R.id.text_recipient_no).isEmpty());
        assertEquals("入库成功，取件码" + p.get("take_code_final").getAsString(), ShadowToast.getTextOfLatestToast());
        String label = CaptureStreamActivityTest.printed();
        assertTrue(label, label.contains("\"" + p.get("take_code_final").getAsString() + "\"") && label.contains(no));
    }

    /** A new recipient typed with no name goes in under the placeholder name the screens recognise. */
    @Test
    public void shortCodesAreIgnoredAnEightDigitMobileIsRefusedAndANamelessRecipientIsStoredAsSuch() {
        open();
        scan("1234567");
        assertEquals("", text(R.id.text_recipient_no));
        scan("73100000000125");
        until(() -> text(R.id.courier).equals("王师傅"));
        type(screen, R.id.rec_mobile, "13800138");
        submit();
        assertEquals("手机号格式错误", ShadowToast.getTextOfLatestToast());
        assertNull(Backend.parcel("73100000000125"));
        type(screen, R.id.rec_mobile, "13600001111");
        submit();
        until(() -> Backend.parcel("73100000000125") != null);
        assertEquals("先生/女士", Backend.parcel("73100000000125").get("rec_name").getAsString());

        until(() -> text(R.id.text_recipient_no).isEmpty());   // the form is reset for the next parcel
        scan("99900000000126");                                // no company fits this number
        until(() -> text(R.id.company_code).equals("请选择快递公司"));
        type(screen, R.id.rec_mobile, "13600001111");
        submit();
        assertEquals("请选择快递公司", ShadowToast.getTextOfLatestToast());
        assertNull(Backend.parcel("99900000000126"));
    }

    @Test
    public void aShelfCodeScannedSetsShelfFloorAndItsNumber() {
        open();
        scan("XBHJ-B-2");
        assertEquals("B-B架", text(R.id.frame_code));
        assertEquals("2-上层", text(R.id.floor));
        until(() -> text(R.id.number).equals("101"));
        assertTrue(text(R.id.com_number).startsWith("取件码:B-2-"));
    }

    /** The number kept (with the station's numbering) for this shelf and day is asked about, and kept while no parcel holds it. */
    @Test
    public void aKeptNumberStillFreeIsUsedAgain() {
        set(page, "1_instock_number_method", "1");
        set(page, "1_instock_number_length_fixed", "0");
        set(page, "frameInfo", "{\"code\":\"B\",\"name\":\"B架\",\"frame_start_num\":\"101\",\"floor\":\"2\",\"select_floor\":\"1\",\"select_floor_name\":\"上层\"}");
        set(page, "number_1B1", "105");
        set(page, "number_1B1data", String.format("%02d", Calendar.getInstance().get(Calendar.DAY_OF_MONTH)));
        open();
        assertEquals("105", text(R.id.number));
        assertTrue(text(R.id.com_number), text(R.id.com_number).matches("取件码:B-1-\\d\\d105"));
    }

    /** A station that gives random take codes: the screen fetches one and shows it in place of the numbered code. */
    @Test
    public void aRandomTakeCodeIsFetchedWhenTheStationUsesThem() {
        Backend.setting("msg_code_type", "0");
        set(page, "1_instock_msg_code_type", "0");
        open();
        until(() -> text(R.id.com_number).matches("取件码:A-1-\\d{4}"));
        String day = String.format("%02d", Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        assertFalse(text(R.id.com_number).endsWith("-" + day + text(R.id.number)));
    }

    @Test
    public void severalGuessedCompaniesAreOfferedAndTheChosenOneIsUsed() {
        open();
        scan("1000000000001");
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(2, choice.getListView().getCount());
        shadowOf(choice).clickOnItem(1);
        assertEquals("邮政快递包裹", text(R.id.company_code));
        assertEquals("POSTB", screen.findViewById(R.id.company_code).getTag());
    }

    /** The label's mobile, masked, fits three members: the screen asks which. */
    @Test
    public void aMaskedMobileFittingSeveralMembersIsChosenInSelectMobile() {
        open();
        frame("收件人 13*****5678");
        scan("73100000000126");
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.select_mobile) != null);
        ViewGroup rows = ShadowDialog.getLatestDialog().findViewById(R.id.select_mobile);
        assertEquals(3, rows.getChildCount());
        assertEquals("13912345678 - 李四", ((TextView) rows.getChildAt(0)).getText().toString());
        rows.getChildAt(0).performClick();
        until(() -> text(R.id.rec_name).equals("李四"));
        assertEquals("13912345678", text(R.id.rec_mobile));
        assertEquals("电话通知", text(R.id.take_type));
    }

    /** Four digits typed find three members; the one chosen to merge into fills the recipient and goes with the parcel. */
    @Test
    public void typedTailDigitsOfferTheMembersToMergeInto() {
        open();
        scan("73100000000127");
        until(() -> text(R.id.courier).equals("王师傅"));
        type(screen, R.id.rec_mobile, "5678");
        until(() -> ShadowDialog.getLatestDialog() instanceof SingleChoiceDialog);
        Dialog names = ShadowDialog.getLatestDialog();
        ListView list = names.findViewById(R.id.listView);
        assertEquals(3, list.getCount());
        list.performItemClick(list.getChildAt(2), 2, list.getItemIdAtPosition(2));
        names.findViewById(R.id.btnCancel).performClick(); // the merging button
        assertEquals("13800135678", text(R.id.rec_mobile));
        assertEquals("张小三", text(R.id.rec_name));
        assertEquals("送货上门", text(R.id.take_type));
        submit();
        confirm(); // the member asks for delivery to the door
        until(() -> Backend.parcel("73100000000127") != null);
        assertEquals("1", Backend.parcel("73100000000127").get("member_merge").getAsString());
        assertEquals("4", Backend.parcel("73100000000127").get("user_member_id").getAsString());
    }

    @Test
    public void aParcelForSmsAgentIsStoredWithoutAMobile() {
        open();
        scan("JT1000000000099");
        until(() -> "1".equals(screen.findViewById(R.id.sms_agent).getTag()));
        assertEquals("极兔速递", text(R.id.company_code));
        screen.findViewById(R.id.sms_agent).performClick();
        assertFalse(screen.findViewById(R.id.rec_mobile).isEnabled());
        submit();
        until(() -> Backend.parcel("JT1000000000099") != null);
        assertEquals("1", Backend.parcel("JT1000000000099").get("smsAgentType").getAsString());
        assertEquals("", Backend.parcel("JT1000000000099").get("mobile").getAsString());
    }

    /** The car-seal number is kept for the next launches; a COD parcel asks its amount and is stored with it. */
    @Test
    public void carSealNumberIsKeptAndCodAmountIsAskedBeforeTheInStock() throws Exception {
        open();
        screen.findViewById(R.id.lock_container_no).performClick();
        fill("CS0001");
        assertEquals("CS0001", screen.getSharedPreferences("soldier", 0).getString("lock_container_no", ""));
        assertEquals(Color.GREEN, ((TextView) screen.findViewById(R.id.container_no_title)).getCurrentTextColor());

        scan("4310000000099");
        until(() -> text(R.id.rec_name).equals("李四") && text(R.id.courier).equals("赵师傅"));
        assertTrue(((android.widget.CheckBox) screen.findViewById(R.id.pj)).isChecked());
        submit();
        fill("12.5");
        confirm(); // the member's tag (VIP)
        confirm(); // the member asks for a phone call
        until(() -> Backend.parcel("4310000000099") != null);
        JsonObject p = Backend.parcel("4310000000099");
        assertEquals("1", p.get("cod").getAsString());
        assertEquals("（代收货款：12.5元)", p.get("memo").getAsString());
        assertEquals("2", p.get("take_type").getAsString());
    }

    @Test
    public void aShelfChosenInTheShelfPickerGetsItsNumber() {
        open();
        screen.findViewById(R.id.frame_code).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        page.settle();
        ListView shelves = page.top().findViewById(R.id.frame_list);
        until(() -> shelves.getChildCount() == 3);
        shelves.performItemClick(shelves.getChildAt(1), 1, shelves.getItemIdAtPosition(1));
        page.settle();
        assertEquals(screen, page.top());
        assertEquals("B-B架", text(R.id.frame_code));
        assertEquals("1-上层", text(R.id.floor));
        until(() -> text(R.id.number).equals("102"));
    }

    @Test
    public void fastInStockOpensTheSpeedScreenForThisUser() {
        open();
        screen.findViewById(R.id.speed_input).performClick();
        page.settle();
        Intent started = page.top().getIntent();
        assertEquals(SpeedActivity.class, page.top().getClass());
        assertEquals("pda_activity", started.getStringExtra("from"));
        assertEquals("token-station", started.getStringExtra("userToken"));
        assertEquals("1", started.getStringExtra("userId"));
    }

    @Test
    public void leavingAnswersThePageAndStopsTheScanner() {
        String id = page.call("PluginScan", "openPage", "{\"page\":\"PdaActivity\",\"userToken\":\"token-station\",\"userId\":\"1\"}");
        page.back();
        assertEquals(id, page.webview.callbacks().get(0).id);
        assertEquals("{\"resultCode\":101,\"extras\":{}}", page.webview.callbacks().get(0).message);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.android.zto.pda.action.stop_scan".equals(i.getAction())));
    }
}
