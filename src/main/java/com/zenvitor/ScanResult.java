package com.zenvitor;

/**
 * One result of the PDA scan engine, handed to ScanResultCallback.onScanSucceed. resultA is a
 * format pattern and resultB its only argument: String.format(getResultA(), getResultB()) gives
 * the scanned code, so a code goes in as ("%s", code).
 */
public class ScanResult {
    private final String resultA;
    private final String resultB;

    public ScanResult(String resultA, String resultB) {
        this.resultA = resultA;
        this.resultB = resultB;
    }

    public String getResultA() {
        return resultA;
    }

    public String getResultB() {
        return resultB;
    }

    @Override
    public String toString() {
        return "ScanResult{resultA=" + resultA + ", resultB=" + resultB + "}";
    }
}
