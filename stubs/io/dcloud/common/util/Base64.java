package io.dcloud.common.util;

/** Stand-in for the DCloud HTML5+ runtime's Base64 helper. */
public class Base64 {
    /** Decodes Base64 text (line breaks allowed) to its bytes. */
    public static byte[] decode2bytes(String text) {
        return android.util.Base64.decode(text, android.util.Base64.DEFAULT);
    }
}
