/*
 * Opens the PDA intake screen directly with Robolectric, taps the waybill's mic and confirms the
 * fee dialog. It then types the words into whichever recogniser window comes up and checks that
 * the waybill field gets only the number. One test keeps the Backend's current voice_type, whose
 * window is a RecognizerDialog, and checks one more fee is recorded. The other switches voice_type
 * to "2" and checks that the saved ali_token is the newest token the Backend issued.
 */
package com.xys.libzxing.zxing.speech;

import static com.xys.libzxing.zxing.activity.PickersTest.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import backend.Backend;
import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.xtgyl.soldier.R;

import com.google.gson.JsonArray;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.xys.libzxing.zxing.activity.PdaActivity;


import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Dictating the waybill number on the PDA intake screen, through each recogniser. */
@RunWith(RobolectricTestRunner.class)
public class DictationTest {
    /**
     * The phrase puts words before the number, so the tests show that the screen keeps only the
     * waybill part.
     */
    private static final String SAID = "快递单号 YT1234567890123";

    /**
     * Started once per class and never reset here, so the tests count rows before acting instead
     * of assuming empty arrays.
     */
    @BeforeClass
    public static void startBackend() {
        Backend.ensureStarted();
    }

    private static PdaActivity openPda() {
        // Granted before the screen is built so the mic can start without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PdaActivity.class)
                .putExtra("userToken", "token-station").putExtra("userId", "1");
        return Robolectric.buildActivity(PdaActivity.class, intent).setup().get();
    }

    /** Says the words into the recogniser's window on top (the stand-in's typing field). */
    public static void say(String words) {
        // The window's input and button are found by their tags "words" and "done"; idling
        // delivers the result to the screen.
        View window = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) window.findViewWithTag("words")).setText(words);
        window.findViewWithTag("done").performClick();
        shadowMainLooper().idle();
    }

    /** Taps the waybill's mic on the screen and confirms the fee the backend asks for. */
    private static PdaActivity tapMicAndConfirmTheFee() throws InterruptedException {
        PdaActivity pda = openPda();
        pda.findViewById(R.id.speech_rec).performClick();
        // The fee dialog shows only after a Backend reply, so wait for it.
        until(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        return pda;
    }

    private static String waybill(PdaActivity pda) {
        return ((EditText) pda.findViewById(R.id.text_recipient_no)).getText().toString();
    }

    @Test
    public void iflytekDictationAfterTheFeeIsChargedFillsTheWaybill() throws Exception {
        // Counting voice_charges first makes the one-more check hold whatever other tests
        // recorded.
        int charged = Backend.state().getAsJsonArray("voice_charges").size();
        PdaActivity pda = tapMicAndConfirmTheFee();
        until(() -> ShadowDialog.getLatestDialog() instanceof RecognizerDialog);

        say(SAID);
        assertEquals("YT1234567890123", waybill(pda));
        assertEquals(charged + 1, Backend.state().getAsJsonArray("voice_charges").size());
    }

    @Test
    public void aliyunDictationWithATokenFromTheBackendFillsTheWaybill() throws Exception {
        // The previous voice_type is restored in finally, so a failure here cannot leave the other
        // test on the "2" recogniser.
        String was = Backend.state().getAsJsonObject("settings").get("voice_type").getAsString();
        Backend.setting("voice_type", "2");
        try {
            PdaActivity pda = tapMicAndConfirmTheFee();
            // the token reply starts the Aliyun recogniser from the HTTP thread; its window is a plain Dialog
            until(() -> ShadowDialog.getLatestDialog().getClass() == Dialog.class);

            say(SAID);
            assertEquals("YT1234567890123", waybill(pda));
            JsonArray tokens = Backend.state().getAsJsonArray("ali_tokens");
            // The screen must keep the newest token from ali_tokens under ali_token in its
            // preferences.
            assertEquals(tokens.get(tokens.size() - 1).getAsJsonObject().get("Token").getAsString(),
                    pda.getSharedPreferences("soldier", 0).getString("ali_token", null));
        } finally {
            Backend.setting("voice_type", was);
        }
    }
}
