package com.vellaVo.tool;

/**
 * 扫描模式枚举
 */
public enum ScanMode {
    /** 条码扫描模式 */
    SCAN_BARCODE,
    /** 手机号输入扫描模式 */
    SCAN_MOBILE;
}
