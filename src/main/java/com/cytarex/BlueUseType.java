package com.cytarex;

/**
 * Which printer role a Bluetooth connection serves: any (ALL), the code-shelves printer, or the
 * send-number printer.
 */
public enum BlueUseType {
    ALL,
    CODESHELVES,
    SENDNO
}
