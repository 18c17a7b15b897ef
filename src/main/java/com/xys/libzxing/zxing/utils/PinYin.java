package com.xys.libzxing.zxing.utils;

import android.icu.text.Transliterator;
import android.os.Build;

import java.util.Locale;

/**
 * Pinyin of a company name for the A-Z index and the search of CompanySelectActivity: lower
 * case, no tone marks, no spaces ("顺丰速运" gives "shunfengsuyun"); letters and digits in the
 * name stay. The platform's Han-Latin transliterator does the work; before Android 10, which has
 * none, the name is only lower-cased.
 */
public class PinYin {
    private static Transliterator transliterator;

    public static synchronized String getPinYin(String name) {
        if (name == null) {
            return "";
        }
        String latin = name;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (transliterator == null) {
                transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
            }
            latin = transliterator.transliterate(name);
        }
        return latin.replaceAll("\\s+", "").toLowerCase(Locale.US);
    }
}
