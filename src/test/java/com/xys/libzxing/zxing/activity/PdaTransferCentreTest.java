package com.xys.libzxing.zxing.activity;

import static com.xys.libzxing.zxing.activity.TransferCentreTest.pick;
import static com.xys.libzxing.zxing.activity.TransferCentreTest.stored;
import static com.xys.libzxing.zxing.activity.PickersTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import com.xys.libzxing.zxing.speech.DictationTest;
import android.Manifest;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;
import cn.xtgyl.soldier.R;
import com.ant.phone.xmedia.algorithm.OCR;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.newland.pdalibrary.FrameFeed;
import com.xys.libzxing.zxing.dialog.Multi3InputDialog;
import io.dcloud.Webview;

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
import org.robolectric.shadows.ShadowToast;

/**
 * Transfer-centre screens of the PDA, opened by the page with a token the backend stand-in knows:
 * out-stock with each parcel's recipient mobile and carry price (PdaTcOutputActivity) and the
 * carry-goods agreement check (PdaTcTakeAgreeActivity). Seed: 78100000000555 agreed,
 * 78100000000556 not. PDA screens: default Robolectric config only.
 */
@RunWith(RobolectricTestRunner.class)
public class PdaTransferCentreTest extends ScreenSteps {

    /** No call carried the user's token over plain http, where anyone on the way reads it. */
    @After
    public void noTokenWentOverPlainHttp() {
        assertEquals("[]", Backend.state().get("plain_token_calls").toString());
    }

    @Before
    public void setUp() {
        Backend.ensureStarted();
        Backend.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Back out of the screen: it disconnects the scan engine and unregisters the scan receiver. */
    @After
    public void close() {
        if (page.top() == screen) page.back();
    }

    @Test
    public void pdaOutputBatchGoesToTheTownAndStationWithEachMobileAndPriceAndTheScreenAnswers101() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("soldier", 0).edit()
                .putString("delivery_switch_output", "on").commit();
        open("PdaTcOutputActivity");
        touch(R.id.next_town);
        pick(page, 1);                                               // 东镇站, town 330101001
        touch(R.id.next_station);
        pick(page, 1);                                               // a station of that town
        assertEquals("东镇一村站", text(R.id.next_station));

        scan("73100000000031");
        until(() -> listed() == 1);
        row(0).findViewById(R.id.edit_logo).performClick();          // the row's mobile and price
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(com.lxj.xpopup.R.id.content)).setText("13800138000");
        ((EditText) edit.findViewById(R.id.content1)).setText("2.5");
        edit.findViewById(R.id.submit).performClick();
        typeParcel("YT1000000000031", "13912345678", "3");
        until(() -> listed() == 2);
        assertEquals("13800138000", mobile(1));

        submit("出货成功2个");
        assertEquals(List.of(
                "YT1000000000031 YTO 13912345678 3 2001 东镇站 2101 东镇一村站 pda",
                "73100000000031 ZTO 13800138000 2.5 2001 东镇站 2101 东镇一村站 pda"),
                stored("tc_out", "recipient_no", "company_code", "rec_mobile", "take_price", "next_station_id",
                        "next_station_name", "next_sub_station_id", "next_sub_station_name", "from").subList(2, 4));
        page.back();
        List<Webview.Callback> callbacks = page.webview.callbacks();
        assertEquals(101, new JSONObject(callbacks.get(callbacks.size() - 1).message).getInt("resultCode"));
    }

    /**
     * The mobile read off each label after its scan: a member's mobile is taken at once; two
     * mobiles of no member, with none on record for the waybill, are offered to pick from.
     */
    @Test
    public void theLabelsMobileGoesWithEachScannedParcel() throws Exception {
        zto();
        open("PdaTcOutputActivity");
        scan("73100000000041");
        frame("收件人 李四 13912345678");
        until(() -> "13912345678".equals(mobile(0)));

        scan("73100000000099");
        frame("收件人 13600000009 13600000008");
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.select_mobile) != null);
        ViewGroup offered = ShadowDialog.getLatestDialog().findViewById(R.id.select_mobile);
        assertEquals(2, offered.getChildCount());
        offered.getChildAt(1).performClick();
        until(() -> "13600000008".equals(mobile(0)));

        submit("出货成功2个");
        assertEquals(List.of("73100000000099 13600000008", "73100000000041 13912345678"),
                stored("tc_out", "recipient_no", "rec_mobile").subList(2, 4));
    }

    @Test
    public void pdaOutputRefusesAParcelWithoutAWaybillNumber() throws Exception {
        zto();
        open("PdaTcOutputActivity");
        typeParcel("", "13912345678", "3");
        assertEquals("运单号不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(0, listed());
    }

    @Test
    public void agreementIsSpokenAndShownForATypedAndADictatedWaybill() throws Exception {
        open("PdaTcTakeAgreeActivity");
        typeWaybill("78100000000555");
        answered("已确认带货");

        screen.findViewById(R.id.speech_rec).performClick();
        CaptureStreamActivityTest.confirm();   // the fee
        until(() -> ShadowDialog.getLatestDialog() instanceof RecognizerDialog);
        DictationTest.say("78100000000556");
        answered("未确认带货");
    }

    @Test
    public void agreementCheckRefusesAnEmptyNumberAndShowsTheStandInsWordForAnUnknownOne() throws Exception {
        open("PdaTcTakeAgreeActivity");
        typeWaybill("");
        assertEquals("运单号不能为空", ShadowToast.getTextOfLatestToast());
        typeWaybill("78100000000999");
        answered("未找到该快件的出货记录");
    }

    // ------------------------------------------------------------------ helpers

    void open(String name) {
        page.call("PluginScan", "openPage", "{\"page\":\"" + name + "\",\"userToken\":\"token-station\",\"userId\":\"1\"}");
        screen = page.top();
        assertEquals(name, screen.getClass().getSimpleName());
    }

    /** ZTO chosen in an earlier session. */
    static void zto() {
        RuntimeEnvironment.getApplication().getSharedPreferences("soldier", 0).edit()
                .putString("cp_code_select_output", "ZTO").putString("cp_name_select_output", "中通快递").commit();
    }

    /** One scan-head frame (YV12) of a label with these lines on it, read by the OCR stand-in. */
    static void frame(String... lines) {
        OCR.nextFrameText(lines);
        byte[] yv12 = new byte[320 * 200 * 3 / 2];
        Arrays.fill(yv12, (byte) 128);
        assertTrue(FrameFeed.handIn(yv12, 320, 200, 0));
        shadowMainLooper().idle();
    }

    /** The "手动输入" dialog of the out-stock screen: waybill, mobile, price. */
    void typeParcel(String... fields) throws Exception {
        screen.findViewById(R.id.edit).performClick();
        Multi3InputDialog dialog = (Multi3InputDialog) ShadowDialog.getLatestDialog();
        for (int i = 0; i < fields.length; i++) dialog.getEditText(i).setText(fields[i]);
        dialog.findViewById(R.id.submit).performClick();
        shadowMainLooper().idle();
    }

    /** The "手动输入" dialog of the agreement screen. */
    void typeWaybill(String no) {
        screen.findViewById(R.id.capture_input).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(com.lxj.xpopup.R.id.content)).setText(no);
        dialog.findViewById(R.id.submit).performClick();
        shadowMainLooper().idle();
    }

    /** The screen shows the answer and has it spoken by the stand-in. */
    void answered(String answer) {
        until(() -> answer.equals(ShadowToast.getTextOfLatestToast()));
        until(() -> Backend.state().getAsJsonArray("spoken").toString().contains("\"" + answer + "\""));
        ShadowToast.reset();
    }

    void submit(String message) {
        screen.findViewById(R.id.input).performClick();
        answered(message);
        assertEquals(0, listed());
    }

    View row(int position) {
        ListView list = screen.findViewById(R.id.package_list);
        return list.getAdapter().getView(position, null, list);
    }

    String mobile(int position) {
        return ((TextView) row(position).findViewById(R.id.rec_mobile_i)).getText().toString();
    }
}
