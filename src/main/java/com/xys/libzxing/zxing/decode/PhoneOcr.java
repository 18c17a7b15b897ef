package com.xys.libzxing.zxing.decode;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.vellaVo.AntImageOCREngine;

import java.util.List;

/**
 * Reads a recipient's mobile number from a label image with the Ant OCR engine, in the engine
 * mode that the "user_instock_ocr_scan_model" setting picks (as the courier screen's decoder does).
 */
final class PhoneOcr {

    private PhoneOcr() {
    }

    /** The first mobile number among the recognised lines, or "" when there is none. */
    static String readPhone(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return "";
        }
        SharedPreferences shared = context.getSharedPreferences("soldier", Context.MODE_PRIVATE);
        String mode = "1".equals(shared.getString("user_instock_ocr_scan_model", "0")) ? "fast" : "pda_phone_num";
        List<String> words = AntImageOCREngine.getInstance(context, mode).newOcr(bitmap).words;
        if (words != null) {
            for (String word : words) {
                String phone = MixCourierDecodeHandler.getPhoneNum(word);
                if (!phone.isEmpty()) {
                    return phone;
                }
            }
        }
        return "";
    }
}
