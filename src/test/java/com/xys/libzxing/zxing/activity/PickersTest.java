/*
 * Opens each picker (company, courier, frame, floor, next station, notice) through the launcher,
 * waits for the backend's replies with until, taps rows as a user does and checks the last message
 * on the page's webview callback with assertAnswer. The static helpers until, rows, text and tap
 * are also used by the other screen tests. The pickers read the user's token from
 * Soldier.userToken, which setUp sets before every test.
 */
package com.xys.libzxing.zxing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;
import cn.xtgyl.soldier.R;
import cn.xtgyl.soldier.Start;
import com.kyleduo.switchbutton.SwitchButton;
import com.xys.libzxing.zxing.view.QuickIndexBar;
import com.zenvitor.Soldier;
import io.dcloud.Webview;

import java.time.Duration;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The pickers, each opened by the page through the launcher (PluginScan.openPage) against the
 * backend stand-in; the user types and taps rows; the choice goes back to the page's callback.
 */
@RunWith(RobolectricTestRunner.class)
public class PickersTest {
    /**
     * Created in setUp after the backend has started.
     */
    private Start.Page page;

    /** No call carried the user's token over plain http, where anyone on the way reads it. */
    @After
    public void noTokenWentOverPlainHttp() {
        assertEquals("[]", Backend.state().get("plain_token_calls").toString());
    }

    @Before
    public void setUp() {
        Backend.ensureStarted();
        page = new Start.Page();
        // The entry screen that opens a picker leaves the user's token here (see PickerCallersTest).
        Soldier.userToken = "token-station";
    }

    /** Runs the main looper (replies posted by OkHttp threads, layout) until done holds. */
    public static void until(BooleanSupplier done) {
        // Gives up 60 s of wall time after the call and fails with "timed out".
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each round moves the main looper 20 ms of virtual time and then sleeps 20 ms of real
            // time, so replies from OkHttp threads can land and their posted work can run; a
            // condition that holds after three rounds returns after about 60 ms.
            shadowMainLooper().idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupted sleep fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    /** The list once the reply has filled it with count rows and it is laid out. */
    static ListView rows(Activity screen, int id, int count) {
        ListView lv = screen.findViewById(id);
        // Waits for the exact row count and for at least one laid-out child, because tap and
        // getChildAt use laid-out views, not adapter items.
        until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == count && lv.getChildCount() > 0);
        return lv;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps the row as a user does. */
    static void tap(ListView lv, int position) {
        // Child views are indexed from the first visible row: with row 5 at the top, position 6 is
        // child 1, so only visible rows can be tapped.
        lv.performItemClick(lv.getChildAt(position - lv.getFirstVisiblePosition()), position, lv.getItemIdAtPosition(position));
    }

    private void tapAndSettle(ListView lv, int position) {
        tap(lv, position);
        page.settle();
    }

    /** The page's last callback: the result code and the extras its callers read. */
    private void assertAnswer(int resultCode, String extras) throws Exception {
        List<Webview.Callback> callbacks = page.webview.callbacks();
        // The last callback is the answer, since earlier ones may belong to earlier calls.
        JSONObject answer = new JSONObject(callbacks.get(callbacks.size() - 1).message);
        JSONObject got = answer.getJSONObject("extras"), want = new JSONObject(extras);
        assertEquals(resultCode, answer.getInt("resultCode"));
        // Equal key counts mean the picker sent no extra key; the message names the actual extras.
        assertEquals(got.toString(), want.length(), got.length());
        for (Iterator<String> k = want.keys(); k.hasNext(); ) {
            String key = k.next();
            // Values are compared with equals, so types count: notice_type 4 must come back as a
            // number, while shelves_floor "2" must come back as a string.
            assertEquals(key, want.get(key), got.opt(key));
        }
    }

    // ------------------------------------------------------------------ company

    private CompanySelectActivity openCompanies(String from) {
        // "from" decides which preference key the auto switch uses, for example
        // delivery_switch_record for "record".
        page.call("PluginScan", "openPage", "{\"page\":\"CompanySelectActivity\",\"from\":\"" + from + "\"}");
        return (CompanySelectActivity) page.top();
    }

    @Test
    public void companySearchedByPinyinAndTappedGoesBackToThePage() throws Exception {
        CompanySelectActivity screen = openCompanies("record");
        // All 10 companies are listed before any search.
        rows(screen, R.id.lv_contact, 10);

        ((TextView) screen.findViewById(R.id.et_search)).setText("shun");
        // The pinyin "shun" narrows the list to one company.
        ListView lv = rows(screen, R.id.lv_contact, 1);
        assertEquals("顺丰速运", text(lv.getChildAt(0), R.id.tv_contact_name));
        tapAndSettle(lv, 0);

        // The company picker answers with result code 1.
        assertAnswer(1, "{\"companyCode\":\"SF\",\"companyName\":\"顺丰速运\"}");
    }

    @Test
    public void companySearchWithoutAMatchSaysSoAndClearingItBringsTheIndexBack() {
        CompanySelectActivity screen = openCompanies("record");
        rows(screen, R.id.lv_contact, 10);
        TextView search = screen.findViewById(R.id.et_search);
        View none = screen.findViewById(R.id.tv_no_contact);

        search.setText("xyz");
        // With no match, the empty notice shows and both the list and the index bar are hidden.
        until(() -> none.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.lv_contact).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.qib).getVisibility());

        search.setText("");
        until(() -> none.getVisibility() == View.GONE);
        // Clearing the search restores all 10 rows together with the list and the index bar.
        assertEquals(10, ((ListView) screen.findViewById(R.id.lv_contact)).getAdapter().getCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.lv_contact).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.qib).getVisibility());
    }

    @Test
    public void companyIndexBarShowsTheLetterAndJumpsToItsFirstCompany() {
        CompanySelectActivity screen = openCompanies("record");
        ListView lv = rows(screen, R.id.lv_contact, 10);
        // the section heads: the common companies under 常, then one head per initial
        assertEquals("常", text(lv.getChildAt(0), R.id.tv_index));
        // The second row belongs to the same section as the first, so its head is hidden.
        assertEquals(View.GONE, lv.getChildAt(1).findViewById(R.id.tv_index).getVisibility());
        QuickIndexBar bar = screen.findViewById(R.id.qib);
        TextView center = screen.findViewById(R.id.tv_center);
        int j = Arrays.asList(QuickIndexBar.INDEX_ARRAYS).indexOf("J");
        // Aims at the middle of J's slot: with n letters on a bar of height h, slot j runs from
        // h*j/n to h*(j+1)/n, so with h=400, n=20 and j=9 the touch lands at y=190.
        float y = bar.getHeight() * (j + 0.5f) / QuickIndexBar.INDEX_ARRAYS.length;

        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
        assertEquals("J", center.getText().toString());
        assertEquals(View.VISIBLE, center.getVisibility());
        // The list scrolls so that the first company under J comes to the top, with its section
        // head shown.
        until(() -> lv.getFirstVisiblePosition() > 0);
        assertEquals("京东快递", text(lv.getChildAt(0), R.id.tv_contact_name));
        assertEquals("J", text(lv.getChildAt(0), R.id.tv_index));

        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, y, 0));
        // Lifting the finger hides the centre letter.
        assertEquals(View.GONE, center.getVisibility());
    }

    @Test
    public void companyAutoRecogniseSwitchIsKeptPerCallerAndOnlyErrorArrivalStartsOn() {
        CompanySelectActivity screen = openCompanies("record");
        rows(screen, R.id.lv_contact, 10);
        SwitchButton auto = screen.findViewById(R.id.rec_auto);
        assertFalse(auto.isChecked());
        // One click turns the switch on and writes "on" under the caller's key.
        auto.performClick();
        assertEquals("on", screen.getSharedPreferences("soldier", 0).getString("delivery_switch_record", null));
        page.back();

        screen = openCompanies("record");
        rows(screen, R.id.lv_contact, 10);
        // Reopening from the same caller reads the saved value back.
        assertTrue(((SwitchButton) screen.findViewById(R.id.rec_auto)).isChecked());
        page.back();

        screen = openCompanies("error_arrival");
        rows(screen, R.id.lv_contact, 10);
        // error_arrival is opened here for the first time, yet its switch is already on.
        assertTrue(((SwitchButton) screen.findViewById(R.id.rec_auto)).isChecked());
    }

    // ------------------------------------------------------------------ courier

    @Test
    public void courierOfTheCompanyTappedGoesBackToThePageAndTheCurrentOneIsMarked() throws Exception {
        // ZTO selects the company's couriers, and 502 is the courier currently chosen.
        page.call("PluginScan", "openPage", "{\"page\":\"CourierActivity\",\"deliveryIdInput\":\"ZTO\",\"courierIdInput\":\"502\"}");
        ListView lv = rows(page.top(), R.id.courier_list, 2);
        assertEquals("王师傅", text(lv.getChildAt(0), R.id.name_c));
        assertEquals("默认", text(lv.getChildAt(0), R.id.status));
        assertEquals("", text(lv.getChildAt(1), R.id.status)); // only the default courier
        // The select mark is hidden on row 0 and shown on row 1, the row whose id is 502.
        assertEquals(View.INVISIBLE, lv.getChildAt(0).findViewById(R.id.select).getVisibility());
        assertEquals(View.VISIBLE, lv.getChildAt(1).findViewById(R.id.select).getVisibility());

        tapAndSettle(lv, 1);
        // The courier picker answers with result code 2.
        assertAnswer(2, "{\"courierId\":\"502\",\"courierName\":\"李师傅\"}");
    }

    @Test
    public void courierListStaysEmptyWhenTheBackendRefusesTheToken() {
        Soldier.userToken = "token-expired";
        page.call("PluginScan", "openPage", "{\"page\":\"CourierActivity\",\"deliveryIdInput\":\"ZTO\",\"courierIdInput\":\"501\"}");
        // the screen logs each reply as it comes in
        until(() -> ShadowLog.getLogsForTag("OkHttp").stream().anyMatch(l -> l.msg.contains("\"code\":false")));
        shadowMainLooper().idle();
        // After the refusal no adapter is ever set.
        assertNull(((ListView) page.top().findViewById(R.id.courier_list)).getAdapter());
    }

    // ------------------------------------------------------------------ frame

    @Test
    public void frameTappedFromTheShelvesPassedInGoesBackToThePage() throws Exception {
        // The shelves go in as a JSON string; each one carries code, name, frame_start_num, floor
        // and floor_name.
        String frames = "[{\"code\":\"A\",\"name\":\"A架\",\"frame_start_num\":\"1\",\"floor\":3,\"floor_name\":\"上层\"},"
                + "{\"code\":\"B\",\"name\":\"B架\",\"frame_start_num\":\"101\",\"floor\":2,\"floor_name\":\"上层\"}]";
        page.call("PluginScan", "openPage", new JSONObject().put("page", "FrameActivity").put("frame", frames).toString());
        ListView lv = rows(page.top(), R.id.frame_list, 2);
        assertEquals("A-A架", text(lv.getChildAt(0), R.id.frame_name));

        tapAndSettle(lv, 1);
        // Result code 3, with the floor count passed in as the number 2 coming back as the string
        // "2".
        assertAnswer(3, "{\"shelves_code\":\"B\",\"shelves_floor\":\"2\",\"shelves_floor_name\":\"上层\",\"shelves_name\":\"B架\",\"shelves_start_num\":\"101\"}");
    }

    @Test
    public void frameListIsEmptyWhenAShelfLacksAField() throws Exception {
        page.call("PluginScan", "openPage", new JSONObject().put("page", "FrameActivity").put("frame", "[{\"code\":\"A\",\"name\":\"A架\"}]").toString());
        // A shelf without start number, floor or floor name leaves the list without an adapter.
        assertNull(((ListView) page.top().findViewById(R.id.frame_list)).getAdapter());
        page.back();
        // Backing out answers with result code 0, Activity.RESULT_CANCELED, and empty extras.
        assertAnswer(0, "{}");
    }

    // ------------------------------------------------------------------ floor

    @Test
    public void floorOfTheShelfTappedGoesBackToThePage() throws Exception {
        // The floors of shelf A are asked of the backend; there are three of them.
        page.call("PluginScan", "openPage", "{\"page\":\"FloorActivity\",\"frameCode\":\"A\"}");
        ListView lv = rows(page.top(), R.id.floor_list, 3);
        assertEquals("1", text(lv.getChildAt(0), R.id.floor));
        assertEquals("上层", text(lv.getChildAt(0), R.id.floor_name));

        tapAndSettle(lv, 1);
        // The floor picker answers with result code 4.
        assertAnswer(4, "{\"select_floor\":\"2\",\"select_floor_name\":\"中层\"}");
    }

    @Test
    public void floorOfAnUnknownShelfToastsTheBackendsMessage() {
        page.call("PluginScan", "openPage", "{\"page\":\"FloorActivity\",\"frameCode\":\"Z\"}");
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("货架不存在", ShadowToast.getTextOfLatestToast());
        // The adapter is set but holds no rows, and the toast carries the backend's own message.
        assertEquals(0, ((ListView) page.top().findViewById(R.id.floor_list)).getAdapter().getCount());
    }

    // ------------------------------------------------------------------ next station

    @Test
    public void nextStationTappedGoesBackToThePageAndTheCurrentOneIsMarked() throws Exception {
        // userIdInput marks the station currently chosen, which is row 2 here.
        page.call("PluginScan", "openPage", "{\"page\":\"NextStationActivity\",\"userIdInput\":\"2002\"}");
        ListView lv = rows(page.top(), R.id.next_station_list, 3);
        assertEquals("无", text(lv.getChildAt(0), R.id.station_name));
        assertEquals("西镇站", text(lv.getChildAt(2), R.id.station_name));
        assertEquals(View.INVISIBLE, lv.getChildAt(0).findViewById(R.id.station_select).getVisibility());
        assertEquals(View.VISIBLE, lv.getChildAt(2).findViewById(R.id.station_select).getVisibility());

        tapAndSettle(lv, 1);
        // Next station shares result code 2 with the courier picker.
        assertAnswer(2, "{\"shop_name\":\"东镇站\",\"town_code\":\"330101001\",\"user_id\":\"2001\"}");
    }

    @Test
    public void nextStationsOfATownLeadWithNone() throws Exception {
        page.call("PluginScan", "openPage", "{\"page\":\"NextStationActivity\",\"userIdInput\":\"2101\",\"townCode\":\"330101001\"}");
        ListView lv = rows(page.top(), R.id.next_station_list, 3);
        assertEquals("东镇二村站", text(lv.getChildAt(2), R.id.station_name));

        tapAndSettle(lv, 0);
        // Row 0 stands for no station and answers with user_id "0" and an empty town_code.
        assertAnswer(2, "{\"shop_name\":\"无\",\"town_code\":\"\",\"user_id\":\"0\"}");
    }

    @Test
    public void nextStationsOfATownWithoutStationsShowNoRowAtAll() {
        page.call("PluginScan", "openPage", "{\"page\":\"NextStationActivity\",\"townCode\":\"330101999\"}");
        ListView lv = page.top().findViewById(R.id.next_station_list);
        until(() -> lv.getAdapter() != null);
        // A town with no stations gets an adapter with zero rows, not even the leading one.
        assertEquals(0, lv.getAdapter().getCount());
    }

    // ------------------------------------------------------------------ notice

    @Test
    public void noticeTypeFromTheBackendTappedGoesBackToThePage() throws Exception {
        page.call("PluginScan", "openPage", "{\"page\":\"NoticeActivity\",\"selectType\":2}");
        ListView lv = rows(page.top(), R.id.notice_list, 4);
        assertEquals("默认通知", text(lv.getChildAt(0), R.id.notice_name));

        tapAndSettle(lv, 3);
        // The notice picker answers with result code 5, and notice_type as a number.
        assertAnswer(5, "{\"notice_name\":\"黑名单\",\"notice_type\":4}");
    }

    @Test
    public void noticeTypesFallBackToTheBuiltInListWhenTheRequestFails() throws Exception {
        // Offline makes the request fail, so the screen falls back to a list built into the app
        // with five rows.
        Backend.offline(true);
        try {
            page.call("PluginScan", "openPage", "{\"page\":\"NoticeActivity\"}");
            ListView lv = rows(page.top(), R.id.notice_list, 5);
            assertEquals("送入柜子", text(lv.getChildAt(4), R.id.notice_name));
            tapAndSettle(lv, 4);
        } finally {
            // Resetting in finally keeps the backend online for later tests even when this one
            // fails.
            Backend.offline(false);
        }
        assertAnswer(5, "{\"notice_name\":\"送入柜子\",\"notice_type\":-1}");
    }
}
