package com.xys.libzxing.zxing.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PinYinTest {

    /** CompanySelectActivity's index letter: the first letter, upper case, must be one of A-Z. */
    private static String indexLetter(String pinyin) {
        return pinyin.substring(0, 1).toUpperCase(Locale.US);
    }

    @Test
    public void companyNamesGiveTheirIndexLetterAndAreFoundByPinyin() {
        String sf = PinYin.getPinYin("顺丰速运");
        assertEquals("shunfengsuyun", sf);
        assertEquals("S", indexLetter(sf));
        assertEquals("Z", indexLetter(PinYin.getPinYin("中通快递")));
        assertEquals("ems", PinYin.getPinYin("EMS"));
        // The screen's search: the typed key, lower-cased, inside the pinyin name.
        String key = "Shunfeng".trim().toLowerCase(Locale.US);
        assertTrue(sf.indexOf(key) > -1);
        assertTrue(PinYin.getPinYin("京东物流").indexOf("jingdong") > -1);
    }
}
