package com.iflytek.cloud;

import android.content.Context;

/**
 * Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud), which is not served here: the
 * SDK's process-wide set-up, from a parameter string such as "appid=12345678". A recogniser can
 * be set up only after it was made with a non-empty appid.
 */
public class SpeechUtility {

    private static SpeechUtility utility;

    private SpeechUtility() {
    }

    /** Null when the parameters name no appid. */
    public static synchronized SpeechUtility createUtility(Context context, String params) {
        String appId = "";
        if (params != null) {
            for (String pair : params.split(",")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2 && kv[0].trim().equals("appid")) {
                    appId = kv[1].trim();
                }
            }
        }
        utility = appId.isEmpty() ? null : new SpeechUtility();
        return utility;
    }

    public static synchronized SpeechUtility getUtility() {
        return utility;
    }
}
