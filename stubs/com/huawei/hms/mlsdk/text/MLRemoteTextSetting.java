package com.huawei.hms.mlsdk.text;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Huawei ML Kit (HMS mlsdk), which is not served here: the settings of the cloud
 * text analyser (text density scene, languages, border type).
 */
public class MLRemoteTextSetting {

    private final int textDensityScene;
    private final List<String> languageList;
    private final String borderType;

    private MLRemoteTextSetting(int textDensityScene, List<String> languageList, String borderType) {
        this.textDensityScene = textDensityScene;
        this.languageList = languageList;
        this.borderType = borderType;
    }

    public static class Factory {
        private int textDensityScene;
        private List<String> languageList = new ArrayList<>();
        private String borderType;

        public Factory setTextDensityScene(int textDensityScene) {
            this.textDensityScene = textDensityScene;
            return this;
        }

        public Factory setLanguageList(List<String> languageList) {
            this.languageList = new ArrayList<>(languageList);
            return this;
        }

        public Factory setBorderType(String borderType) {
            this.borderType = borderType;
            return this;
        }

        public MLRemoteTextSetting create() {
            return new MLRemoteTextSetting(textDensityScene, languageList, borderType);
        }
    }
}
