package com.huawei.hms.mlsdk.text;

/**
 * Stand-in for Huawei ML Kit (HMS mlsdk), which is not served here: the settings of the
 * on-device text analyser (OCR mode, language).
 */
public class MLLocalTextSetting {

    private final int ocrMode;
    private final String language;

    private MLLocalTextSetting(int ocrMode, String language) {
        this.ocrMode = ocrMode;
        this.language = language;
    }

    public static class Factory {
        private int ocrMode;
        private String language = "en";

        public Factory setOCRMode(int ocrMode) {
            this.ocrMode = ocrMode;
            return this;
        }

        public Factory setLanguage(String language) {
            this.language = language;
            return this;
        }

        public MLLocalTextSetting create() {
            return new MLLocalTextSetting(ocrMode, language);
        }
    }
}
