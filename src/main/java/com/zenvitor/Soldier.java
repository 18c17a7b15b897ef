package com.zenvitor;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.widget.Toast;

import com.xys.libzxing.zxing.utils.BeepManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * State shared by the scan screens, the pickers they open and the decode threads, and the small
 * rules they all use. Static only.
 */
public class Soldier {

    /** API token of the logged-in user; set by each entry screen from its intent, read by the pickers. */
    public static String userToken = "";
    /** Suffix of the per-user preference keys. */
    public static String userId = "";
    /** Created by the first scan screen and kept; close() leaves it playable. */
    public static BeepManager beepManager;
    /** Scan phase: 1 = read the waybill barcode (and OCR), any other value = OCR the mobile only. */
    public static int iScanTip = 1;
    /** Station setting "photo the waybill at intake" (> 0 = on); written by network threads. */
    public static volatile int instockPhoto;
    /** Waybill number of the last saved photo, getFilesDir()/scanedNo.jpg; written by decode threads. */
    public static volatile String scanedNo = "";
    /** 1 = the user picked the blacklist notice type, so the mobile checks are skipped. */
    public static int isSetBlack;
    /** 1 = the privacy setting switched the parcel to agent SMS (代发). */
    public static int isSystemDaiSms;
    /** 1 = read barcodes, 2 = take the photo from the next frame. */
    public static int photoType = 1;
    /** Consecutive scans of codes of 6 characters or fewer. */
    public static int shortNoRepeat;
    /** Server msg_code_type: 0 = random take code, 1 = numbered. Set before getTakeCodeFinal. */
    public static int msgCodeType = 1;
    /** Server number_method, how the take code is composed. Set before getTakeCodeFinal. */
    public static int numberMethod;
    /** Server number_length_fixed: the number is padded with zeros to this length; 0 = as it is. */
    public static int numberLength;

    /**
     * 匹配数字串的规则: a run of digits, where '*' stands for a masked digit, so a masked mobile
     * ("138****5678") is an 11-character run like a plain one.
     */
    public static final String numberExp = "[0-9*]+";

    /** Mobile: 1, 3-9, a digit, four digits or '*' masks, four digits, not inside a longer run. */
    private static final String MOBILE_EXP = "(?<!\\d)1[3-9]\\d[0-9*]{4}\\d{4}(?!\\d)";
    /** Waybill numbers: letters, digits and '-', shorter than 30 (as the PDA screens keep them). */
    private static final Pattern RECIPIENT_NO = Pattern.compile("[A-Za-z0-9-]{1,29}");
    private static final Pattern VERSION = Pattern.compile("\\d+(\\.\\d+)*");
    /** The version the screens fall back to when the package has none. */
    private static final String DEFAULT_VERSION = "3.3.1";
    /** Spoken digits as dictation writes them; 幺 and 两 are the spoken 1 and 2. */
    private static final String CN_DIGITS = "零一二三四五六七八九";

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    /** Simple class name of a JSON value: "String", "JSONObject", "JSONArray", "Integer", ... */
    public static String getType(Object o) {
        return o == null ? "null" : o.getClass().getSimpleName();
    }

    /**
     * Cleans dictated text. Mode 3 (a waybill number) keeps letters, upper-cased, and digits;
     * mode 1 (a mobile) keeps digits only. Spoken Chinese digits become digits in both.
     */
    public static String filterString(String text, int mode) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            int cn = CN_DIGITS.indexOf(c);
            if (Character.isDigit(c)) {
                sb.append(Character.forDigit(Character.digit(c, 10), 10));
            } else if (cn >= 0) {
                sb.append((char) ('0' + cn));
            } else if (c == '幺') {
                sb.append('1');
            } else if (c == '两') {
                sb.append('2');
            } else if (mode == 3 && ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z'))) {
                sb.append(Character.toUpperCase(c));
            }
        }
        return sb.toString();
    }

    /** The dotted number of a versionName ("3.3.1-debug" gives "3.3.1"); never null. */
    public static String verifyVersion(String versionName) {
        if (versionName != null) {
            Matcher m = VERSION.matcher(versionName);
            if (m.find()) {
                return m.group();
            }
        }
        return DEFAULT_VERSION;
    }

    /**
     * 开启隐私电话: the user's switch "<userId>_instock_sms_privacy" = "on" in the "soldier"
     * preferences, where the web page keeps the per-user intake settings; userId is the screen's
     * intent extra.
     */
    public static boolean isSmsPriacyOpen(Activity activity) {
        String id = activity.getIntent().getStringExtra("userId");
        return "on".equals(activity.getSharedPreferences("soldier", Context.MODE_PRIVATE)
                .getString((id == null ? "" : id) + "_instock_sms_privacy", "off"));
    }

    /**
     * The bundled clip of a fixed prompt. The app bundles no audio, so there is none for any
     * prompt (null), and the caller has the text spoken by the text2audio service.
     */
    public static AssetFileDescriptor playGetUrlSound(Context context, String text) {
        return null;
    }

    /** 匹配手机号码的规则, for an OCR line; masked mobiles match too. */
    public static String getMobileExp(Context context) {
        return MOBILE_EXP;
    }

    /**
     * The take code (取件码) body; the screens show it after "frame-floor-". With msgCodeType 0 it
     * is the random take_code when there is one. Otherwise, by numberMethod, with the number
     * padded to numberLength: 1 day + number, 2 week + number, 5 number + last four of the
     * waybill (tail_no), 6 number + last four of the mobile, any other (3 daily, 4 running
     * numbers) the number alone.
     */
    public static String getTakeCodeFinal(Map<String, String> info) {
        String takeCode = info.get("take_code");
        if (msgCodeType == 0 && !isEmpty(takeCode)) {
            return takeCode;
        }
        String number = value(info, "number");
        while (number.length() < numberLength) {
            number = "0" + number;
        }
        switch (numberMethod) {
            case 1:
                return value(info, "day") + number;
            case 2:
                return value(info, "week") + number;
            case 5:
                return number + lastFour(value(info, "tail_no"));
            case 6:
                return number + lastFour(value(info, "rec_mobile"));
            default:
                return number;
        }
    }

    /** Is a decoded barcode a waybill number (not a QR link, text or an over-long code). */
    public static boolean isRecipientNo(String code) {
        return code != null && RECIPIENT_NO.matcher(code).matches();
    }

    /** Base64 of the file's bytes, without line breaks; "" if it cannot be read. */
    public static String imageToBase64(File file) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // nothing left to do
                }
            }
        }
    }

    /**
     * Downloads an image. The list adapter calls this on the UI thread, so the download runs on
     * its own thread and is waited for a few seconds; null when it fails or takes longer.
     */
    public static Bitmap getURLimage(final String url) {
        if (isEmpty(url)) {
            return null;
        }
        FutureTask<Bitmap> task = new FutureTask<Bitmap>(new Callable<Bitmap>() {
            @Override
            public Bitmap call() throws Exception {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(3000);
                conn.setReadTimeout(3000);
                try {
                    InputStream in = conn.getInputStream();
                    try {
                        return BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                } finally {
                    conn.disconnect();
                }
            }
        });
        new Thread(task).start();
        try {
            return task.get(5, TimeUnit.SECONDS);
        } catch (Exception e) {
            task.cancel(true);
            return null;
        }
    }

    private static String value(Map<String, String> info, String key) {
        String v = info.get(key);
        return v == null ? "" : v;
    }

    private static String lastFour(String s) {
        return s.length() > 4 ? s.substring(s.length() - 4) : s;
    }
}
