package com.xys.libzxing.zxing.activity;

import static com.xys.libzxing.zxing.activity.PickersTest.rows;
import static com.xys.libzxing.zxing.activity.PickersTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;
import cn.xtgyl.soldier.R;
import cn.xtgyl.soldier.Start;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Each picker opened from a screen that opens it (the screen itself opened by the page with the
 * user's token): the choice lands in the fields that screen reads it into.
 */
@RunWith(RobolectricTestRunner.class)
public class PickerCallersTest {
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
    }

    private Activity open(String screen, String... from) {
        String extra = from.length > 0 ? ",\"from\":\"" + from[0] + "\"" : "";
        page.call("PluginScan", "openPage", "{\"page\":\"" + screen + "\",\"userToken\":\"token-station\",\"userId\":\"1\"" + extra + "}");
        return page.top();
    }

    /** A finger on the field, as the screens' onTouch listeners expect it. */
    private Activity touch(Activity screen, int id) {
        View v = screen.findViewById(id);
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        page.settle();
        return page.top();
    }

    private void choose(ListView lv, int position) {
        tap(lv, position);
        page.settle();
    }

    private static TextView field(Activity screen, int id) {
        return screen.findViewById(id);
    }

    private static void until(Activity screen, int id, String text) {
        PickersTest.until(() -> field(screen, id).getText().toString().equals(text));
    }

    /** The company picker, opened from the screen's field, searched and tapped: the field takes the choice. */
    private void pickCompany(Activity screen, int id) {
        Activity picker = touch(screen, id);
        rows(picker, R.id.lv_contact, 10); // the search box listens once the list came
        ((TextView) picker.findViewById(R.id.et_search)).setText("zhong");
        choose(rows(picker, R.id.lv_contact, 1), 0);
        assertEquals("中通快递", field(screen, id).getText().toString());
        assertEquals("ZTO", field(screen, id).getTag());
    }

    @Test
    public void captureStreamTakesTheCompanyAndThenACourierOfIt() {
        Activity capture = open("CaptureStreamActivity");

        pickCompany(capture, R.id.company_code);
        until(capture, R.id.courier, "王师傅"); // the company's default courier, asked of the backend

        Activity picker = touch(capture, R.id.courier);
        assertTrue(picker instanceof CourierActivity);
        choose(rows(picker, R.id.courier_list, 2), 1);
        assertEquals("李师傅", field(capture, R.id.courier).getText().toString());
        assertEquals("502", field(capture, R.id.courier).getTag());
    }

    @Test
    public void captureStreamTakesTheShelfAndThenAFloorOfIt() {
        Activity capture = open("CaptureStreamActivity");
        until(capture, R.id.frame_code, "A-A架"); // the station's first shelf by default

        choose(rows(touch(capture, R.id.frame_code), R.id.frame_list, 3), 1);
        until(capture, R.id.frame_code, "B-B架");
        assertEquals("1-上层", field(capture, R.id.floor).getText().toString());

        choose(rows(touch(capture, R.id.floor), R.id.floor_list, 2), 1);
        until(capture, R.id.floor, "2-下层");
        assertEquals("B", field(capture, R.id.frame_code).getTag());
        PickersTest.until(() -> field(capture, R.id.com_number).getText().toString().startsWith("B-2-")); // its own number
    }

    @Test
    public void captureStreamTakesTheNoticeType() {
        Activity capture = open("CaptureStreamActivity");
        PickersTest.until(() -> field(capture, R.id.com_number).getText().length() > 0); // its start replies are in
        capture.findViewById(R.id.flag_tip).performClick();
        page.settle();

        choose(rows(page.top(), R.id.notice_list, 4), 2);
        assertEquals("送货上门", field(capture, R.id.take_type).getText().toString());
        assertEquals(3, field(capture, R.id.take_type).getTag());
    }

    @Test
    public void speedAndPdaTakeTheCompany() {
        pickCompany(open("SpeedActivity", "activity"), R.id.edit_company_code);
        pickCompany(open("PdaActivity"), R.id.company_code);
    }
}
