/*
 * Callback that receives the OcrResult list produced by HwOcr.
 */
package com.vellaVo.hwocr;

import java.util.List;

/**
 * 华为OCR扫描结果回调
 *
 */
public interface OcrHandler {
    void handleHwOcrResult(List<OcrResult> ocrResult);
}
