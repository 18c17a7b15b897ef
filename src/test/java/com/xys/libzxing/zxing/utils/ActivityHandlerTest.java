package com.xys.libzxing.zxing.utils;

import static com.xys.libzxing.zxing.activity.PickersTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;

import com.ant.phone.xmedia.algorithm.OCR;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.xys.libzxing.zxing.activity.CaptureMixCourierActivity;
import com.xys.libzxing.zxing.activity.TcOutputActivity;
import com.xys.libzxing.zxing.activity.TcRecordActivity;
import com.xys.libzxing.zxing.camera.CameraManager;
import com.zenvitor.Soldier;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;

import cn.xtgyl.soldier.R;

/**
 * The camera screens' scan path: a preview frame holding a Code 128 waybill, handed to the
 * (shadow) camera, reaches the screen's handleDecode with the number. Only what the screens' own
 * tests leave out: the transfer-centre lists (TransferCentreTest types its waybills) and the
 * courier screen on the default (Ant) OCR engine.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityHandlerTest {

    private static final String WAYBILL = "YT7412589630147";
    private static final String MOBILE = "13812345678";

    @Test
    public void aWaybillFrameReachesTheTransferCentreLists() {
        Backend.ensureStarted();
        // A company chosen beforehand, so that the transfer-centre and arrival screens list the
        // waybill without asking which company it belongs to.
        RuntimeEnvironment.getApplication().getSharedPreferences("soldier", Context.MODE_PRIVATE).edit()
                .putString("cp_code_select_output", "ZTO").putString("cp_name_select_output", "中通快递")
                .putString("cp_code_select", "ZTO").putString("cp_name_select", "中通快递").commit();
        // A waybill the backend knows.
        String stored = "73100000000001";
        assertNotNull(Backend.parcel(stored));

        List<Class<? extends Activity>> screens = Arrays.asList(TcOutputActivity.class, TcRecordActivity.class);
        for (Class<? extends Activity> screen : screens) {
            Activity activity = open(screen, screenIntent().putExtra("userToken", "token-station"));
            frame(cameraOf(activity), cropOf(activity), stored);
            ListView list = activity.findViewById(R.id.package_list);
            until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
            assertTrue(screen.getSimpleName(), shows(list.getAdapter().getView(0, null, list), stored));
        }
    }

    @Test
    public void courierScreenReadsTheMobileAfterTheWaybill() {
        Soldier.iScanTip = 1;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        CaptureMixCourierActivity courier = open(CaptureMixCourierActivity.class, screenIntent());
        OCR.nextFrameText("收件人 张三 " + MOBILE);
        frame(courier.getCameraManager(), courier.getCropRect(), WAYBILL);
        EditText no = courier.findViewById(R.id.text_recipient_no);
        EditText mobile = courier.findViewById(R.id.rec_mobile);
        until(() -> MOBILE.equals(mobile.getText().toString()));
        assertEquals(WAYBILL, no.getText().toString());
    }

    /** Whether the view, or a view inside it, shows the text. */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The screens share no type: their camera manager and crop rectangle, as each names them. */
    private static CameraManager cameraOf(Activity screen) {
        try {
            return (CameraManager) screen.getClass().getMethod("getCameraManager").invoke(screen);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Rect cropOf(Activity screen) {
        try {
            return (Rect) screen.getClass().getMethod("getCropRect").invoke(screen);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Intent screenIntent() {
        return new Intent().putExtra("userToken", "token").putExtra("userId", "1").putExtra("from", "");
    }

    /** Starts the screen with camera permission and lets its preview surface come up. */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        SurfaceView preview = activity.findViewById(R.id.capture_preview);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Hands the camera one NV21 preview frame: the waybill's Code 128 bars drawn upright inside the
     * crop rectangle (portrait coordinates; none for a null waybill), the frame itself in the
     * sensor's landscape layout.
     */
    public static void frame(CameraManager camera, Rect crop, String waybill) {
        assertNotNull("crop rectangle", crop);
        Point size = camera.getCameraResolution();
        int width = size.x;
        int height = size.y;
        Rect area = new Rect(crop);
        area.intersect(0, 0, height, width);
        BitMatrix bars = waybill == null ? new BitMatrix(1, 1)
                : new Code128Writer().encode(waybill, BarcodeFormat.CODE_128, area.width() * 9 / 10, 0);
        int left = area.left + (area.width() - bars.getWidth()) / 2;
        int top = area.top + area.height() / 4;
        byte[] nv21 = new byte[width * height * 3 / 2];
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                int px = height - 1 - y;
                int py = x;
                boolean black = py >= top && py < top + area.height() / 2
                        && px >= left && px < left + bars.getWidth() && bars.get(px - left, 0);
                nv21[y * width + x] = (byte) (black ? 0 : 255);
            }
        }
        Arrays.fill(nv21, width * height, nv21.length, (byte) 128);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(camera.getCamera()).invokePreviewCallback(nv21);
    }

}
