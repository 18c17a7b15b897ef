package com.newland.pdalibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The PDA screens' scan tool on the stand-in scan engine library (libnlstools_jni). */
@RunWith(RobolectricTestRunner.class)
public class ScanToolTest {

    @Test
    public void connectIsAnsweredAndDisconnectEndsTheLink() {
        List<Integer> messages = new ArrayList<>();
        ScanTool tool = new ScanTool(RuntimeEnvironment.getApplication());
        tool.setHandler(new Handler(Looper.getMainLooper(), m -> {
            messages.add(m.what);
            return true;
        }));
        tool.Connect(1280, 800);
        shadowMainLooper().idle();
        assertTrue(tool.IsConnect());
        assertEquals(List.of(0x201), messages);   // the sensor-info request sent on connect is answered

        tool.Disconnect();
        tool.GetSenorInfo();
        shadowMainLooper().idle();
        assertFalse(tool.IsConnect());
        assertEquals(List.of(0x201), messages);   // nothing answers once disconnected
    }
}
