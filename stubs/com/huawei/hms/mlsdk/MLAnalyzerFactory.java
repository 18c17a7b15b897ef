package com.huawei.hms.mlsdk;

import com.huawei.hms.mlsdk.text.MLLocalTextSetting;
import com.huawei.hms.mlsdk.text.MLRemoteTextSetting;
import com.huawei.hms.mlsdk.text.MLTextAnalyzer;

/**
 * Stand-in for Huawei ML Kit (HMS mlsdk), which is not served here: hands out text analysers.
 * The on-device and the cloud analyser are the same stand-in: it reads no image (see
 * MLTextAnalyzer), so language, mode and scene change nothing it hands back.
 */
public class MLAnalyzerFactory {

    private static final MLAnalyzerFactory INSTANCE = new MLAnalyzerFactory();

    private MLAnalyzerFactory() {
    }

    public static MLAnalyzerFactory getInstance() {
        return INSTANCE;
    }

    public MLTextAnalyzer getLocalTextAnalyzer(MLLocalTextSetting setting) {
        return new MLTextAnalyzer();
    }

    public MLTextAnalyzer getRemoteTextAnalyzer(MLRemoteTextSetting setting) {
        return new MLTextAnalyzer();
    }
}
