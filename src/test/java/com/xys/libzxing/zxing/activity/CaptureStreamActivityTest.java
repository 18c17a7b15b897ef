package com.xys.libzxing.zxing.activity;

import static com.xys.libzxing.zxing.activity.PickersTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import com.xys.libzxing.zxing.speech.DictationTest;
import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;
import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.xtgyl.soldier.R;
import cn.xtgyl.soldier.Start;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.huawei.hms.mlsdk.text.MLTextAnalyzer;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.zenvitor.Soldier;
import io.dcloud.Webview;

import java.io.File;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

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
 * In-stock by phone camera, from the page's openPage. Everything scanned comes through the camera:
 * shadow camera -> LensEngine -> LocalTextTransactor, the waybill as Code 128 bars across the top of
 * the upright frame (zxing), the recipient's mobile as text given to the HMS text stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptureStreamActivityTest {
    public static final String MAC = "00:11:22:AA:BB:CC";
    final Start.Page page = new Start.Page();
    CaptureStreamActivity screen;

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
        CaptureStreamActivity.MsgHandler.mlsNeedToDetect = true;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    /** The page opens the screen; it is ready once its shelf and pick-up number came. */
    void open() {
        page.call("PluginScan", "openPage", "{\"page\":\"CaptureStreamActivity\",\"userToken\":\"token-station\",\"userId\":\"1\"}");
        screen = (CaptureStreamActivity) page.top();
        until(() -> !text(screen, R.id.number).isEmpty());
    }

    String text(int id) {
        return text(screen, id);
    }

    String texts(int... ids) {
        StringBuilder b = new StringBuilder();
        for (int id : ids) b.append(b.length() > 0 ? " " : "").append(text(id));
        return b.toString();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The page keeps a setting (PluginStorage.set). */
    static void set(Start.Page page, String key, String value) {
        page.call("PluginStorage", "set", new JSONObject(java.util.Map.of("key", key, "value", value)).toString());
    }

    static void type(Activity screen, int id, String s) {
        EditText field = screen.findViewById(id);
        field.requestFocus();
        field.setText(s);
        shadowMainLooper().idle();
    }

    /** Presses the confirm button of the SweetAlert dialog on top. */
    static void confirm() {
        until(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
    }

    public static void pairPrinter() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setBondedDevices(Collections.singleton(adapter.getRemoteDevice(MAC)));
    }

    /** What the Bluetooth printer received, as text, once something came. */
    public static String printed() throws Exception {
        InputStream sink = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC)
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"))).getOutputStreamSink();
        until(() -> {
            try {
                return sink.available() > 0;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        Thread.sleep(100);
        return new String(sink.readNBytes(sink.available()), "GB2312");
    }

    /** A tap on the preview (rescan the waybill), then a frame with the code's bars. */
    void scan(String code) throws Exception {
        screen.findViewById(R.id.live_preview).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowMainLooper().idle();
        cameraFrame(code);
    }

    /**
     * Lets the live preview's surface come up (the camera opens) and hands the camera one NV21 frame:
     * the waybill's bars (none for null) across the top of the upright image, these lines as its text.
     */
    void cameraFrame(String waybill, String... lines) throws Exception {
        SurfaceView surface = (SurfaceView) ((ViewGroup) screen.findViewById(R.id.live_preview)).getChildAt(0);
        for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) c.surfaceCreated(surface.getHolder());
        Camera camera = screen.getCameraManager().getCamera();
        Camera.Size size = camera.getParameters().getPreviewSize();
        int w = size.width, h = size.height; // upright, the frame is h wide and w high
        BitMatrix bars = waybill == null ? new BitMatrix(1, 1) : new Code128Writer().encode(waybill, BarcodeFormat.CODE_128, h * 9 / 10, 0);
        byte[] nv21 = new byte[w * h * 3 / 2];
        for (int i = 0; i < nv21.length; i++) {
            int px = h - 1 - i / w - (h - bars.getWidth()) / 2, py = i % w; // turned a quarter clockwise, as MLFrame does
            boolean bar = i < w * h && py >= w / 8 && py < w / 4 && px >= 0 && px < bars.getWidth() && bars.get(px, 0);
            nv21[i] = (byte) (i >= w * h ? 128 : bar ? 0 : 255);
        }
        MLTextAnalyzer.nextFrameText(lines);
        shadowOf(camera).invokePreviewCallback(nv21);
        shadowMainLooper().idle();
    }

    /** Waits for the parcel; its "company mobile shelf floor take-code". */
    static JsonObject stored(String no, String expected) {
        until(() -> Backend.parcel(no) != null);
        JsonObject p = Backend.parcel(no);
        assertEquals(expected, String.join(" ", p.get("company_code").getAsString(), p.get("mobile").getAsString(),
                p.get("frame_code").getAsString(), p.get("floor").getAsString(), p.get("take_code_final").getAsString()));
        return p;
    }

    @Test
    public void aScannedParcelIsStoredAsShownAndItsTakeCodePrinted() throws Exception {
        pairPrinter();
        set(page, "1_instock_new_print_takecode", "on");
        set(page, "1_batch_printer_name", "QR-386A");
        set(page, "1_batch_printer_address", MAC);
        open();
        String no = "73100000000123";
        scan(no);
        until(() -> text(R.id.courier).equals("王师傅"));
        assertEquals("中通快递", text(R.id.company_code));
        cameraFrame(null, "张三 13800138000");
        until(() -> text(R.id.take_type).equals("默认通知"));
        assertEquals("13800138000 张三 A-A架 1-上层", texts(R.id.rec_mobile, R.id.rec_name, R.id.frame_code, R.id.floor));
        String shown = text(R.id.com_number);
        assertTrue(shown, shown.matches("A-1-\\d{2}1")); // the day and number 1
        assertTrue(new File(screen.getFilesDir(), no + ".jpg").isFile()); // the waybill photo the scan saved for the station

        screen.findViewById(R.id.input).performClick();
        JsonObject p = stored(no, "ZTO 13800138000 A 1 " + shown);
        assertEquals("501", p.get("courierId").getAsString());
        assertEquals(no + ".jpg", p.get("instock_photo").getAsString());
        String label = printed();
        assertTrue(label, label.contains(shown) && label.contains(no));

        page.back();
        List<Webview.Callback> answers = page.webview.callbacks();
        assertEquals("{\"resultCode\":101,\"extras\":{}}", answers.get(answers.size() - 1).message);
    }

    /** The flash button sets the torch of the camera the preview runs on, and switches its icon. */
    @Test
    public void flashButtonSwitchesTheTorch() throws Exception {
        open();
        cameraFrame(null);
        Camera camera = screen.getCameraManager().getCamera();
        Camera.Parameters parameters = camera.getParameters();
        shadowOf(parameters).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_TORCH, Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameters);
        ImageView flash = screen.findViewById(R.id.capture_flash);
        flash.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        assertEquals(R.drawable.on, shadowOf(flash.getDrawable()).getCreatedFromResId());
        flash.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        assertEquals(R.drawable.off, shadowOf(flash.getDrawable()).getCreatedFromResId());
    }

    /** A code under 8 characters is ignored, an XBHJ code picks shelf and floor, several fitting companies ask, an advice fills the recipient. */
    @Test
    public void scansOfShortCodesShelvesAndAmbiguousWaybills() throws Exception {
        open();
        scan("1234567");
        assertEquals("", text(R.id.text_recipient_no));
        scan("XBHJ-B-2");
        assertEquals("B-B架 2-上层", texts(R.id.frame_code, R.id.floor));
        assertTrue(text(R.id.com_number).startsWith("B-2-"));

        scan("1000000000001");
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(2, choice.getListView().getCount());
        shadowOf(choice).clickOnItem(1);
        assertEquals("邮政快递包裹", text(R.id.company_code));

        scan("4310000000099");
        until(() -> text(R.id.rec_mobile).equals("13912345678"));
        assertEquals("韵达快递 电话通知", texts(R.id.company_code, R.id.take_type));
        assertTrue(((CheckBox) screen.findViewById(R.id.pj)).isChecked());
    }

    /** A number kept from an earlier session that is in use by now is replaced by the next free one. */
    @Test
    public void aKeptNumberInUseIsReplaced() {
        set(page, "frameInfo", "{\"code\":\"B\",\"name\":\"B架\",\"frame_start_num\":\"101\",\"floor\":\"2\"}");
        set(page, "number_1B1", "101");
        set(page, "number_1B1data", String.format("%02d", Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00")).get(Calendar.DAY_OF_MONTH)));
        open();
        assertEquals("102", text(R.id.number));
    }

    /** Four digits list the members they end; an intercepted parcel goes in once confirmed; a number in use is fetched anew. */
    @Test
    public void memberListInterceptAndNumberRepeat() throws Exception {
        open();
        String first = text(R.id.number);
        scan("77100000000666");
        until(() -> text(R.id.company_code).equals("申通快递"));
        type(screen, R.id.rec_mobile, "5678");
        ListView members = screen.findViewById(R.id.member_list);
        until(() -> members.getVisibility() == View.VISIBLE && members.getCount() == 3);
        PickersTest.tap(members, 0);
        assertEquals("13912345678 电话通知", texts(R.id.rec_mobile, R.id.take_type));
        screen.findViewById(R.id.input).performClick();
        confirm();
        until(() -> Backend.parcel("77100000000666") != null);
        assertEquals("该快件为拦截件（寄件人要求退回）", Backend.parcel("77100000000666").get("interceptDesc").getAsString());

        until(() -> !text(R.id.number).isEmpty() && !text(R.id.number).equals(first));
        String next = text(R.id.number);
        scan("73100000000124");
        type(screen, R.id.rec_mobile, "13800138000");
        until(() -> text(R.id.rec_name).equals("张三") && text(R.id.courier).equals("王师傅"));
        type(screen, R.id.number, first);
        screen.findViewById(R.id.input).performClick();
        until(() -> text(R.id.number).equals(next));
        assertEquals("编号重复，已为您重新获取编号，请重新入库", ShadowToast.getTextOfLatestToast());
        assertNull(Backend.parcel("73100000000124"));
    }

    /** Dictation: the fee is confirmed and charged, and the waybill said is looked up. */
    @Test
    public void dictatedWaybillIsChargedAndLookedUp() {
        open();
        screen.findViewById(R.id.speech_rec).performClick();
        confirm();
        until(() -> ShadowDialog.getLatestDialog() instanceof RecognizerDialog);
        DictationTest.say("七三一 零零零零零零零零 一二五");
        until(() -> text(R.id.company_code).equals("中通快递"));
        assertEquals("73100000000125", text(R.id.text_recipient_no));
        assertEquals(1, Backend.state().getAsJsonArray("voice_charges").size());
    }
}
