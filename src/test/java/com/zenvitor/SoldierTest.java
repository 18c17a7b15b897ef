/*
 * Tests static helpers of Soldier: which scanned strings count as waybill numbers, how dictated
 * text is filtered to digits or a waybill, how take codes are built from the static number
 * settings, and the version fallback. The take-code test writes Soldier's static fields and leaves
 * them changed.
 */
package com.zenvitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class SoldierTest {

    @Test
    public void onlyWaybillNumbersPassTheBarcodeCheck() {
        assertTrue(Soldier.isRecipientNo("SF1234567890123"));
        assertTrue(Soldier.isRecipientNo("773012345678901"));
        assertTrue(Soldier.isRecipientNo("A-12"));            // short codes reach the screen's own warning
        assertFalse(Soldier.isRecipientNo("https://u.example/x?id=1"));
        assertFalse(Soldier.isRecipientNo("取件码1234"));
        // Thirty digits are expected to fail as too long.
        assertFalse(Soldier.isRecipientNo("123456789012345678901234567890"));
        assertFalse(Soldier.isRecipientNo(""));
        assertFalse(Soldier.isRecipientNo(null));
    }

    @Test
    public void dictationIsFilteredToAMobileOrAWaybill() {
        assertEquals("13812345678", Soldier.filterString("幺三八 1234，五六七八。", 1));
        assertEquals("SF12345678", Soldier.filterString("sf 1234 五六七八。", 3));
        assertEquals("1234", Soldier.filterString("sf 1234", 1));
    }

    @Test
    public void takeCodeIsComposedByMethodAndFixedLength() {
        Map<String, String> info = new HashMap<>();
        info.put("floor", "2");
        info.put("frame_code", "A");
        info.put("number", "15");
        info.put("tail_no", "SF1234567890123");
        info.put("rec_mobile", "13812345678");
        info.put("day", "07");
        info.put("week", "3");
        Soldier.msgCodeType = 1;
        Soldier.numberLength = 4;
        Soldier.numberMethod = 1;
        // With day "07", number "15" and length 4, method 1 gives day plus "0015"; method 2 uses
        // week "3" instead; method 5 appends the tail number's last four, "0123"; method 6 with
        // length 0 gives "15" plus the mobile's last four.
        assertEquals("070015", Soldier.getTakeCodeFinal(info));
        Soldier.numberMethod = 2;
        assertEquals("30015", Soldier.getTakeCodeFinal(info));
        Soldier.numberMethod = 4;
        assertEquals("0015", Soldier.getTakeCodeFinal(info));
        Soldier.numberMethod = 5;
        assertEquals("00150123", Soldier.getTakeCodeFinal(info));
        Soldier.numberMethod = 6;
        Soldier.numberLength = 0;
        assertEquals("155678", Soldier.getTakeCodeFinal(info));
        // Random take codes: the server's code, or the number where the screen has none.
        Soldier.msgCodeType = 0;
        Soldier.numberMethod = 4;
        // With msgCodeType 0, the unpadded number is expected until info carries a take_code.
        assertEquals("15", Soldier.getTakeCodeFinal(info));
        info.put("take_code", "8K3P");
        assertEquals("8K3P", Soldier.getTakeCodeFinal(info));
    }

    @Test
    public void versionRule() {
        // Null falls back to "3.3.1", and a suffix after the version is cut.
        assertEquals("3.3.1", Soldier.verifyVersion(null));
        assertEquals("3.4.0", Soldier.verifyVersion("3.4.0-debug"));
    }
}
