/*
 * Drives the waybill photo screen that the page opens with a station token and an expected
 * waybill. Opening it fires surfaceCreated on the fake surface holder so the camera path runs, and
 * scanned frames are then fed through ActivityHandlerTest.frame using the screen's camera manager
 * and crop rect. Outcomes are read from toasts, view visibility and the parcel records in Backend.
 * The last test goes from this screen into the patch in-stock screen and back.
 */
package com.xys.libzxing.zxing.activity;

import static com.xys.libzxing.zxing.activity.PickersTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.Manifest;
import android.app.Activity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import backend.Backend;
import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.xtgyl.soldier.R;
import cn.xtgyl.soldier.Start;
import com.google.gson.JsonObject;
import com.kyleduo.switchbutton.SwitchButton;
import com.xys.libzxing.zxing.utils.ActivityHandlerTest;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import me.shaohui.bottomdialog.BottomDialog;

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
 * The waybill photo screen (PhotoActivity) opened by the page through the launcher with a token
 * the backend stand-in knows, the photo taken through the shadow camera; and the patch in-stock
 * screen it offers for a parcel the station never stocked. Seed: 73100000000001 in stock for
 * 13800138000, who also has SF1000000000001 in stock.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoActivityTest {
    /**
     * A fresh page for each test instance, so the callbacks and screen stack of one test never
     * reach another.
     */
    private final Start.Page page = new Start.Page();

    /** No call carried the user's token over plain http, where anyone on the way reads it. */
    @After
    public void noTokenWentOverPlainHttp() {
        assertEquals("[]", Backend.state().get("plain_token_calls").toString());
    }

    @Before
    public void setUp() {
        Backend.ensureStarted();
        Backend.reset();
        // Camera permission is granted before any screen opens, so the preview can start when the
        // surface is created.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    private PhotoActivity open(String no) {
        // The "no" extra is the waybill the page wants handled; the refusal test relies on a
        // scanned code being compared with it.
        page.call("PluginScan", "openPage", "{\"page\":\"PhotoActivity\",\"userToken\":\"token-station\",\"userId\":\"1\",\"no\":\"" + no + "\"}");
        PhotoActivity photo = (PhotoActivity) page.top();
        // Every callback registered on the fake holder gets surfaceCreated called by hand, so the
        // screen's surface-ready code runs as it would on a device; idling then runs whatever it
        // posted.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) photo.findViewById(R.id.capture_preview)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback c : holder.getCallbacks()) c.surfaceCreated(holder);
        shadowMainLooper().idle();
        return photo;
    }

    /**
     * A null waybill feeds a frame that carries no code, which the first test uses after the
     * shutter.
     */
    private static void frame(PhotoActivity photo, String waybill) {
        ActivityHandlerTest.frame(photo.getCameraManager(), photo.getCropRect(), waybill);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Looks up from the decor view, so ids anywhere in the activity's window are found.
     */
    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    @Test
    public void shutterPhotoOfTheScannedWaybillIsStoredWithItAndTheRecipientsOtherParcelsShow() {
        PhotoActivity photo = open("73100000000001");
        frame(photo, "73100000000001");
        View shutter = photo.findViewById(R.id.image_photo);
        // The shutter becomes visible only after the frame's waybill has been matched, so the test
        // waits for it before clicking.
        until(() -> shutter.getVisibility() == View.VISIBLE);
        shutter.performClick();
        frame(photo, null);

        ListView recipients = photo.findViewById(R.id.recipient_list);
        // The adapter is set only when the backend's reply arrives, and that reply also carries
        // the toast checked next.
        until(() -> recipients.getAdapter() != null);
        assertEquals("出库成功，该用户还有1个快递", ShadowToast.getTextOfLatestToast());
        View row = recipients.getAdapter().getView(0, null, recipients);
        // The row joins the other parcel's waybill and pickup code, as seeded for the same
        // recipient.
        assertEquals("SF1000000000001 B-1-101", text(row, R.id.recipient_no_i) + " " + text(row, R.id.take_code_final_i));
        JsonObject parcel = Backend.parcel("73100000000001");
        // Status 3 marks the parcel as taken out; before this it was in stock.
        assertEquals(3, parcel.get("status").getAsInt());
        assertEquals("bitmap.jpg", parcel.get("waybill_photo").getAsString());
        // The byte count the backend stored must equal the size of bitmap.jpg in the app's files
        // dir, so the whole photo file was uploaded.
        assertEquals(new File(photo.getFilesDir(), "bitmap.jpg").length(), parcel.get("waybill_photo_bytes").getAsLong());
    }

    @Test
    public void anotherWaybillThanThePagesIsRefused() {
        PhotoActivity photo = open("73100000000001");
        // A frame whose waybill differs from the one passed in.
        frame(photo, "4310000000001");
        until(() -> "当前扫码包裹不是您要操作的包裹".equals(ShadowToast.getTextOfLatestToast()));
        // No recipient is shown, the shutter stays GONE and that parcel keeps status 2, so nothing
        // was taken out.
        assertEquals("", text(photo, R.id.text_recipient_no));
        assertEquals(View.GONE, photo.findViewById(R.id.image_photo).getVisibility());
        assertEquals(2, Backend.parcel("4310000000001").get("status").getAsInt());
    }

    @Test
    public void aParcelNeverStockedIsPatchedInWithTheChosenCompanyAndTakenOut() throws Exception {
        // A number with no parcel record on the backend, as the assertNull below shows.
        String no = "PK2024000100";
        PhotoActivity photo = open("");
        ((SwitchButton) photo.findViewById(R.id.switch_auto_photo)).setChecked(true);
        frame(photo, no);
        // For an unknown number the screen raises a SweetAlertDialog; its confirm button opens
        // PatchInstockActivity.
        until(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        assertNull(Backend.parcel(no));
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        page.settle();

        PatchInstockActivity patch = (PatchInstockActivity) page.top();
        until(() -> "其他".equals(text(patch, R.id.tv_delivery_name)));   // no company known for the number
        assertEquals(no, text(patch, R.id.tv_recipient_no));
        // Submitting before a company is chosen must toast, keep the screen open and create no
        // parcel.
        patch.findViewById(R.id.btn_patch_instock).performClick();
        until(() -> "请选择快递公司".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(patch.isFinishing());
        assertNull(Backend.parcel(no));

        // the company from the bottom sheet of frequent companies
        Field field = PatchInstockActivity.class.getDeclaredField("deliveryList");
        field.setAccessible(true);
        List<?> frequent = (List<?>) field.get(patch);
        until(() -> !frequent.isEmpty());
        View icon = patch.findViewById(R.id.layout_icon);
        // A down and then an up touch event on the icon open the bottom sheet, which is then found
        // by its fragment tag.
        icon.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        icon.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowMainLooper().idle();
        BottomDialog sheet = (BottomDialog) patch.getSupportFragmentManager().findFragmentByTag("BottomDialog");
        RecyclerView companies = sheet.getView().findViewById(R.id.rv_delivery_list);
        until(() -> companies.getChildCount() > 0);
        View sto = null;
        // Finds the row whose name matches; if no row does, sto stays null and the click below
        // fails the test.
        for (int i = 0; i < companies.getChildCount(); i++) {
            if ("申通快递".equals(text(companies.getChildAt(i), R.id.tv_delivery_name))) sto = companies.getChildAt(i);
        }
        sto.performClick();
        shadowMainLooper().idle();
        // Choosing a company dismisses the sheet, so its tag no longer resolves.
        assertNull(patch.getSupportFragmentManager().findFragmentByTag("BottomDialog"));
        assertEquals("申通快递", text(patch, R.id.tv_delivery_name));

        ((TextView) patch.findViewById(R.id.et_remark)).setText("面单破损");
        patch.findViewById(R.id.btn_patch_instock).performClick();
        until(patch::isFinishing);
        // 101 with a true status extra is what the patch screen hands back to the photo screen.
        assertEquals(101, shadowOf(patch).getResultCode());
        assertTrue(shadowOf(patch).getResultIntent().getBooleanExtra("status", false));
        JsonObject parcel = Backend.parcel(no);
        // Code, name, remark, status and photo name are joined so that one comparison checks the
        // whole stored record.
        assertEquals("STO 申通快递 面单破损 3 bitmap.jpg", parcel.get("company_code").getAsString() + " "
                + parcel.get("company_name").getAsString() + " " + parcel.get("remark").getAsString() + " "
                + parcel.get("status").getAsInt() + " " + parcel.get("waybill_photo").getAsString());

        // After the patch screen finishes, the photo screen must be on top again with its top
        // layout shown.
        page.settle();
        assertEquals(photo, page.top());
        assertEquals(View.VISIBLE, photo.findViewById(R.id.layout_top).getVisibility());
    }
}
