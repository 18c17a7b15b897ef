/*
 * Checks the transfer-centre in-stock and out-stock screens. A test may first write settings into
 * the shared "soldier" preferences, then opens a screen through the page and types waybills into
 * the screen's manual-entry dialog. It submits the batch and compares the toast, the spoken line
 * and the rows the Backend stored. Preferences written before open are what the screen reads as
 * its chosen company or its delivery_switch_output setting. setUp starts and resets the Backend
 * before every test, and the @After check reads its state after each one.
 */
package com.xys.libzxing.zxing.activity;

import static com.xys.libzxing.zxing.activity.PickersTest.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import backend.Backend;
import cn.xtgyl.soldier.R;
import cn.xtgyl.soldier.Start;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Transfer-centre in-stock (TcRecordActivity) and out-stock with allocation (TcOutputActivity), the
 * camera screens, opened by the page with a token the backend stand-in knows. The waybills are typed
 * (a camera frame reaching these lists is ActivityHandlerTest's); the batch goes to the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class TransferCentreTest extends ScreenSteps {
    /**
     * The same "soldier" preferences the screens read, reopened in each setUp.
     */
    SharedPreferences prefs;

    /** No call carried the user's token over plain http, where anyone on the way reads it. */
    @After
    public void noTokenWentOverPlainHttp() {
        assertEquals("[]", Backend.state().get("plain_token_calls").toString());
    }

    @Before
    public void setUp() {
        Backend.ensureStarted();
        Backend.reset();
        // Mode 0 is Context.MODE_PRIVATE, the mode the other tests use for this file.
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("soldier", 0);
    }

    @Test
    public void tcRecordBatchOfTheChosenCompanyIsStockedInAndTheScreenAnswers101() throws Exception {
        // With the company saved beforehand, each typed waybill is listed under ZTO.
        prefs.edit().putString("cp_code_select", "ZTO").putString("cp_name_select", "中通快递").commit();
        String id = open("TcRecordActivity");
        type("73100000000011");
        type("73100000000012");
        // The repeated third number is refused with a toast, leaving the count at 2.
        type("73100000000012");
        assertEquals("该运单号已扫描", ShadowToast.getTextOfLatestToast());
        assertEquals("完成统计（2）", text(R.id.input));

        submit("中转入库成功2个");
        assertEquals(0, listed());
        assertEquals("完成统计", text(R.id.input));
        assertEquals(List.of("73100000000012 ZTO 中通快递", "73100000000011 ZTO 中通快递"), // newest first, as listed
                stored("tc_in", "recipient_no", "company_code", "company_name"));
        page.back();
        assertEquals(101, answer(id).getInt("resultCode"));
    }

    @Test
    public void tcRecordRefusesAnEmptyNumberAndAnEmptyBatch() throws Exception {
        prefs.edit().putString("cp_code_select", "ZTO").putString("cp_name_select", "中通快递").commit();
        open("TcRecordActivity");
        // Submitting an empty list only toasts; the empty number is refused as well, so tc_in
        // stays empty.
        screen.findViewById(R.id.input).performClick();
        assertEquals("请先扫运单号", ShadowToast.getTextOfLatestToast());
        type("");
        assertEquals("运单号不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(0, listed());
        assertEquals(0, Backend.state().getAsJsonArray("tc_in").size());
    }

    /** Guessing switched on in the company picker: the screen opened anew lists a number under its guessed company. */
    @Test
    public void tcRecordWithGuessingSwitchedOnInThePickerStocksTheGuessedCompany() throws Exception {
        open("TcRecordActivity");
        touch(R.id.company_code);
        Activity companies = page.top();
        // Waits through PickersTest.rows on the company list before the switch is tapped.
        PickersTest.rows(companies, R.id.lv_contact, 10);
        companies.findViewById(R.id.rec_auto).performClick();
        // The first back closes the picker and the second closes the screen, so the next open
        // starts anew with the switch on.
        page.back();
        page.back();
        open("TcRecordActivity");
        type("73100000000011");
        until(() -> listed() == 1);
        submit("中转入库成功1个");
        // No company was saved, yet the row is stored under ZTO, the guessed company.
        assertEquals(List.of("73100000000011 ZTO 中通快递"), stored("tc_in", "recipient_no", "company_code", "company_name"));
    }

    @Test
    public void tcOutputBatchWithGuessedCompaniesIsAllocatedToTheChosenNextStation() throws Exception {
        // With delivery_switch_output on and no company saved, each number below is stored under
        // its own guessed company, ZTO or YTO.
        prefs.edit().putString("delivery_switch_output", "on").commit();
        String id = open("TcOutputActivity");
        // The allocation row starts invisible and shows on tapping allocate, and only then is the
        // next station picked.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.line_allocate).getVisibility());
        screen.findViewById(R.id.allocate).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.line_allocate).getVisibility());
        touch(R.id.next_station);
        // Position 1 of the station list is 东镇站; its id 2001 appears in the stored rows.
        pick(page, 1);
        assertEquals("东镇站", text(R.id.next_station));

        type("73100000000021");
        until(() -> listed() == 1);
        type("YT1000000000021");
        until(() -> listed() == 2);
        submit("出货成功2个");
        // subList(2, 4) skips the two rows already in tc_out and keeps the two just sent, newest
        // first.
        assertEquals(List.of("YT1000000000021 YTO 2001 东镇站", "73100000000021 ZTO 2001 东镇站"),
                stored("tc_out", "recipient_no", "company_code", "next_station_id", "next_station_name").subList(2, 4));
        page.back();
        assertEquals(101, answer(id).getInt("resultCode"));
    }

    @Test
    public void tcOutputWithoutACompanyListsNothing() throws Exception {
        // With no company saved and delivery_switch_output unset, the typed number is refused with
        // a toast.
        open("TcOutputActivity");
        type("73100000000021");
        assertEquals("请先选择快递公司", ShadowToast.getTextOfLatestToast());
        assertEquals(0, listed());
    }

    // ------------------------------------------------------------------ helpers

    String open(String name) {
        // Unlike StockTakingTest's open, this one also sends userId and does not settle, so tests
        // wait with until wherever a reply matters.
        String id = page.call("PluginScan", "openPage", "{\"page\":\"" + name + "\",\"userToken\":\"token-station\",\"userId\":\"1\"}");
        screen = page.top();
        assertEquals(name, screen.getClass().getSimpleName());
        return id;
    }

    /** Types the number into the screen's "手动输入" dialog and confirms it. */
    void type(String no) {
        // The first idle lets the dialog show; the second lets the screen handle the number before
        // the caller asserts.
        screen.findViewById(R.id.edit).performClick();
        shadowMainLooper().idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(com.lxj.xpopup.R.id.content)).setText(no);
        dialog.findViewById(R.id.submit).performClick();
        shadowMainLooper().idle();
    }

    /** Submits the batch; the screen shows the stand-in's message and has it spoken. */
    void submit(String message) {
        // Counting spoken lines first lets the check read the new line by its index, past lines
        // spoken earlier in the test.
        int spoken = Backend.state().getAsJsonArray("spoken").size();
        screen.findViewById(R.id.input).performClick();
        until(() -> message.equals(ShadowToast.getTextOfLatestToast()));
        // The toast and the speech arrive separately, so each is waited for.
        until(() -> Backend.state().getAsJsonArray("spoken").size() > spoken);
        assertEquals(message, Backend.state().getAsJsonArray("spoken").get(spoken).getAsString());
    }

    /** The stand-in's stored rows of one kind, each as the given fields joined by blanks. */
    static List<String> stored(String kind, String... fields) {
        List<String> out = new ArrayList<>();
        for (JsonElement e : Backend.state().getAsJsonArray(kind)) {
            JsonObject o = e.getAsJsonObject();
            List<String> values = new ArrayList<>();
            // A missing field becomes an empty string, so every row keeps one slot per field.
            for (String f : fields) values.add(o.has(f) ? o.get(f).getAsString() : "");
            out.add(String.join(" ", values));
        }
        return out;
    }

    /** Taps a row of the next-station picker on top once its stations came. */
    static void pick(Start.Page page, int position) {
        // Reads the list of the activity on top, which must be the next-station picker;
        // page.settle lets the pick close it.
        ListView list = page.top().findViewById(R.id.next_station_list);
        until(() -> list.getChildCount() > position);
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        page.settle();
    }

}
