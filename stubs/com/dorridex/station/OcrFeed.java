package com.dorridex.station;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Stand-in input of the jhdd OCR engine: the stand-in library (stubs/native/jhdd_ocr.c) reads no
 * image, so the text lines of the next frame it is given are handed in here (one call, one frame,
 * in order; a frame nothing was given for holds no text).
 */
public final class OcrFeed {

    private static final Queue<String[]> NEXT_FRAME_TEXT = new ConcurrentLinkedQueue<>();

    private OcrFeed() {
    }

    /** Gives the text lines of the next frame the engine recognises. */
    public static void nextFrameText(String... lines) {
        NEXT_FRAME_TEXT.add(lines.clone());
    }

    /** Called by the library for each frame: its lines, none when nothing was given. */
    static String[] take() {
        String[] lines = NEXT_FRAME_TEXT.poll();
        return lines == null ? new String[0] : lines;
    }
}
