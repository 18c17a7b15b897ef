package com.vellaVo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;

import backend.Backend;
import cn.xtgyl.soldier.R;

import com.huawei.hms.mlsdk.text.MLTextAnalyzer;
import com.newland.pdalibrary.FrameFeed;
import com.vellaVo.hwocr.HwOcr;
import com.xys.libzxing.zxing.activity.PdaActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The recipient's mobile read off the label: a frame the screen takes is recognised by the
 * engine stand-in (which holds the line given to it) and the screen's own rules pick the mobile.
 */
@RunWith(RobolectricTestRunner.class)
public class MobileOcrTest {
    private static final String LABEL_LINE = "收件人 张三 13812345678";

    @BeforeClass
    public static void startBackend() {
        Backend.ensureStarted();
    }

    private static <T extends android.app.Activity> T open(Class<T> screen) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("userToken", "token-station").putExtra("userId", "1");
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** A PDA scan-head frame, YV12, of a plain grey label. */
    private static void handInPdaFrame() {
        byte[] yv12 = new byte[1280 * 800 * 3 / 2];
        java.util.Arrays.fill(yv12, (byte) 128);
        assertTrue(FrameFeed.handIn(yv12, 1280, 800, 0, null));
        shadowMainLooper().idle();
    }

    @Test
    public void aPdaFrameWithNoTextChangesNothing() {
        PdaActivity pda = open(PdaActivity.class);
        handInPdaFrame();
        EditText mobile = pda.findViewById(R.id.rec_mobile);
        assertEquals("", mobile.getText().toString());
        assertNull(mobile.getTag());
    }

    @Test
    public void huaweiRemoteAnalyserHandsTheMobileToThePdaScreen() {
        PdaActivity pda = open(PdaActivity.class);
        HwOcr hwOcr = new HwOcr(pda);
        MLTextAnalyzer.nextFrameText(LABEL_LINE);
        hwOcr.ocrMobileHw(Bitmap.createBitmap(800, 1280, Bitmap.Config.ARGB_8888));
        shadowMainLooper().idle();
        // the screen keeps the OCR'd mobile as the field's candidate (tag) and looks it up
        assertEquals("13812345678", ((EditText) pda.findViewById(R.id.rec_mobile)).getTag());
    }
}
