package com.pelrofen.exp.sdk;

/**
 * The express-bill scanner's card helper. The decode handlers only hold a reference of this type,
 * which stays null.
 */
public class ExpScannerCardUtil {
}
