package com.cytarex;

/**
 * The printers the print queue sends to, by MAC address (null or empty when not set). btAddress is
 * the shared printer and serves every use; btCodeAddress serves CODESHELVES and btSendAddress
 * SENDNO when btAddress is empty.
 */
public class AppInfo {
    public static String btAddress;
    public static String btCodeAddress;
    public static String btSendAddress;
}
