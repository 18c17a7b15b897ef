package com.huawei.hms.mlsdk.text;

import java.util.List;

/**
 * Stand-in for Huawei ML Kit (HMS mlsdk), which is not served here: the settings of the cloud
 * text analyser (text density scene, languages, border type). The stand-in analyser reads none of them.
 */
public class MLRemoteTextSetting {

    public static class Factory {

        public Factory setTextDensityScene(int textDensityScene) {
            return this;
        }

        public Factory setLanguageList(List<String> languageList) {
            return this;
        }

        public Factory setBorderType(String borderType) {
            return this;
        }

        public MLRemoteTextSetting create() {
            return new MLRemoteTextSetting();
        }
    }
}
