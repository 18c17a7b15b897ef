package com.xys.libzxing.zxing.broadcastreceiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.content.Intent;
import android.widget.EditText;

import cn.xtgyl.soldier.R;
import com.xys.libzxing.zxing.activity.PdaActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The PDA scanner's broadcast reaching a PDA screen (its scan engine on the stand-in library). */
@RunWith(RobolectricTestRunner.class)
public class ScanResultReceiverTest {

    @Test
    public void scannedWaybillNumberReachesTheScreen() {
        Intent start = new Intent().putExtra("userToken", "t1").putExtra("userId", "u1");
        ActivityController<PdaActivity> controller = Robolectric.buildActivity(PdaActivity.class, start).setup();
        PdaActivity screen = controller.get();

        screen.sendBroadcast(new Intent("nlscan.action.SCANNER_RESULT")
                .putExtra("SCAN_STATE", "ok").putExtra("SCAN_BARCODE1", "YT4312889017562"));
        shadowMainLooper().idle();

        assertEquals("YT4312889017562", ((EditText) screen.findViewById(R.id.text_recipient_no)).getText().toString());
        controller.pause().stop().destroy();   // disconnects the scan engine, unregisters the receiver
    }
}
