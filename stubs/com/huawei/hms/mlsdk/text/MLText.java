package com.huawei.hms.mlsdk.text;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Huawei ML Kit (HMS mlsdk), which is not served here: the text found in a frame,
 * as blocks of lines, each line with its border in the frame's (upright) pixels.
 */
public class MLText {

    private final List<Block> blocks;

    MLText(List<Block> blocks) {
        this.blocks = Collections.unmodifiableList(new ArrayList<>(blocks));
    }

    /** All lines of all blocks, one a line. */
    public String getStringValue() {
        StringBuilder sb = new StringBuilder();
        for (Block block : blocks) {
            for (TextLine line : block.getContents()) {
                if (sb.length() > 0) {
                    sb.append('\n');
                }
                sb.append(line.getStringValue());
            }
        }
        return sb.toString();
    }

    public List<Block> getBlocks() {
        return blocks;
    }

    public static class Block {
        private final List<TextLine> contents;

        Block(List<TextLine> contents) {
            this.contents = Collections.unmodifiableList(new ArrayList<>(contents));
        }

        public List<TextLine> getContents() {
            return contents;
        }
    }

    public static class TextLine {
        private final String stringValue;
        private final Rect border;

        TextLine(String stringValue, Rect border) {
            this.stringValue = stringValue;
            this.border = border;
        }

        public String getStringValue() {
            return stringValue;
        }

        /** A fresh copy each call: callers widen the rect they get. */
        public Rect getBorder() {
            return new Rect(border);
        }
    }
}
