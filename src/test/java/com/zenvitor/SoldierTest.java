package com.zenvitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class SoldierTest {

    /** As the OCR readers do: the first digit run of exactly 11 characters, then the mobile pattern on the line. */
    private static String mobileOfLine(String line) {
        Matcher number = Pattern.compile(Soldier.numberExp).matcher(line);
        if (number.find() && number.group().length() == 11) {
            Matcher mobile = Pattern.compile(Soldier.getMobileExp(null)).matcher(line);
            if (mobile.find()) {
                return mobile.group();
            }
        }
        return "";
    }

    @Test
    public void ocrLinesGiveTheMobileAndItsMaskedForm() {
        assertEquals("13812345678", mobileOfLine("收张三13812345678"));
        assertEquals("138****5678", mobileOfLine("王五138****5678"));
        assertEquals("", mobileOfLine("12345678901"));       // no mobile prefix
        assertEquals("", mobileOfLine("773012345678901"));   // a longer run is a waybill, not a mobile
        assertEquals("", mobileOfLine("2024-01-05"));
    }

    @Test
    public void onlyWaybillNumbersPassTheBarcodeCheck() {
        assertTrue(Soldier.isRecipientNo("SF1234567890123"));
        assertTrue(Soldier.isRecipientNo("773012345678901"));
        assertTrue(Soldier.isRecipientNo("A-12"));            // short codes reach the screen's own warning
        assertFalse(Soldier.isRecipientNo("https://u.example/x?id=1"));
        assertFalse(Soldier.isRecipientNo("取件码1234"));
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
        assertEquals("15", Soldier.getTakeCodeFinal(info));
        info.put("take_code", "8K3P");
        assertEquals("8K3P", Soldier.getTakeCodeFinal(info));
    }

    @Test
    public void emptyAndVersionRules() {
        assertTrue(Soldier.isEmpty(null));
        assertTrue(Soldier.isEmpty(""));
        assertFalse(Soldier.isEmpty(" "));
        assertEquals("3.3.1", Soldier.verifyVersion(null));
        assertEquals("3.4.0", Soldier.verifyVersion("3.4.0-debug"));
    }
}
