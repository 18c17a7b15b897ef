/*
 * Drives the single-scan screen through the page's launcher call and checks what reaches the
 * page's webview callback. A code arrives in one of three ways in these tests: a scanner
 * broadcast, the typing dialog, or dictation after a fee prompt. Each test starts from a reset
 * backend and ends by checking that no token travelled over plain http.
 */
package com.xys.libzxing.zxing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import com.xys.libzxing.zxing.speech.DictationTest;
import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import backend.Backend;
import cn.xtgyl.soldier.R;
import cn.xtgyl.soldier.Start;
import com.iflytek.cloud.ui.RecognizerDialog;
import io.dcloud.Webview;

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
 * The single-scan screen (PdaScanActivity) opened by the page through the launcher: one code,
 * scanned by the PDA, typed or dictated, goes back to the page's callback with RESULT_OK.
 */
@RunWith(RobolectricTestRunner.class)
public class PdaScanActivityTest {
    /**
     * JUnit builds a new test instance for each test method, so every test gets its own page and
     * no callbacks carry over.
     */
    private final Start.Page page = new Start.Page();

    /** No call carried the user's token over plain http, where anyone on the way reads it. */
    @After
    public void noTokenWentOverPlainHttp() {
        assertEquals("[]", Backend.state().get("plain_token_calls").toString());
    }

    @Before
    public void setUp() {
        // The backend is started first and then reset, so counts such as voice_charges begin from
        // what reset leaves rather than from an earlier test's calls.
        Backend.ensureStarted();
        Backend.reset();
    }

    private Activity open() {
        // Only the page name is passed, with no token; the dictation test puts the token into the
        // app's store on its own.
        page.call("PluginScan", "openPage", "{\"page\":\"PdaScanActivity\"}");
        return page.top();
    }

    /**
     * Settles the page, then compares the last callback as an exact string: -1 is
     * Activity.RESULT_OK, and "YT4312889017562" must arrive as
     * {"resultCode":-1,"extras":{"result":"YT4312889017562"}}, with no other extras and in this
     * key order.
     */
    private void assertAnswered(String code) {
        page.settle();
        List<Webview.Callback> callbacks = page.webview.callbacks();
        assertEquals("{\"resultCode\":-1,\"extras\":{\"result\":\"" + code + "\"}}", callbacks.get(callbacks.size() - 1).message);
    }

    @Test
    public void theScannedCodeGoesBackToThePage() {
        // The screen's receiver takes the code from SCAN_BARCODE1 of a broadcast with this action
        // and state "ok".
        open().sendBroadcast(new Intent("nlscan.action.SCANNER_RESULT")
                .putExtra("SCAN_STATE", "ok").putExtra("SCAN_BARCODE1", "YT4312889017562"));
        assertAnswered("YT4312889017562");
    }

    @Test
    public void aTypedCodeGoesBackToThePageAndAnEmptyOneIsRefused() {
        Activity scan = open();
        scan.findViewById(R.id.capture_input).performClick();
        Dialog typing = ShadowDialog.getLatestDialog();
        // Submitting with the field empty must only toast; isFinishing staying false shows that no
        // answer went back.
        typing.findViewById(R.id.submit).performClick();
        page.settle();
        assertEquals("运单号不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(scan.isFinishing());

        ((EditText) typing.findViewById(R.id.content)).setText("4310000000001");
        typing.findViewById(R.id.submit).performClick();
        assertAnswered("4310000000001");
    }

    @Test
    public void aDictatedCodeGoesBackToThePageOnceTheFeeIsCharged() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // this screen takes the token from the app's store, where the page leaves it
        page.call("PluginStorage", "set", "{\"key\":\"userToken\",\"value\":\"token-station\"}");
        // Taken before dictation, so the last assert proves that exactly one fee was charged for
        // this code.
        int charged = Backend.state().getAsJsonArray("voice_charges").size();
        open().findViewById(R.id.speech_rec).performClick();
        CaptureStreamActivityTest.confirm();
        // Dictation can begin only once the recognizer dialog is the latest one shown.
        PickersTest.until(() -> ShadowDialog.getLatestDialog() instanceof RecognizerDialog);

        DictationTest.say("YT1234567890123");
        assertAnswered("YT1234567890123");
        assertEquals(charged + 1, Backend.state().getAsJsonArray("voice_charges").size());
    }
}
