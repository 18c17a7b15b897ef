package com.huawei.hms.mlsdk.text;

/**
 * Stand-in for Huawei ML Kit (HMS mlsdk), which is not served here: the settings of the
 * on-device text analyser (OCR mode, language). The stand-in analyser reads none of them.
 */
public class MLLocalTextSetting {

    public static class Factory {

        public Factory setOCRMode(int ocrMode) {
            return this;
        }

        public Factory setLanguage(String language) {
            return this;
        }

        public MLLocalTextSetting create() {
            return new MLLocalTextSetting();
        }
    }
}
