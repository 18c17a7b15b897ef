package com.ant.phone.xmedia.algorithm;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;

import com.vellaVo.tool.AFrame;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Stand-in for the Ant xNN OCR engine (com.ant.phone.xmedia.algorithm.OCR), which is not served
 * here. It reads no image and loads no model: each run (a frame or a bitmap) gets the text lines
 * given beforehand through {@link #nextFrameText} (one call, one run, in order; a run nothing was
 * given for finds no text). Like a recogniser reporting text regions, it returns one Result per
 * word of those lines (words split at white space), with the region's four corners normalised to
 * the image (0..1): the lines as equal bands, top to bottom, inside the region of interest (the
 * whole image when none is given), the words of a line side by side in proportion to their length.
 * After a run that found text, getExtraData() holds "resultImage": the image cropped to that text.
 */
public class OCR {

    private static final Queue<String[]> NEXT_FRAME_TEXT = new ConcurrentLinkedQueue<>();

    private boolean ready;
    private HashMap<String, Object> extraData = new HashMap<>();

    /** Gives the text lines of the next frame or bitmap any engine runs on. */
    public static void nextFrameText(String... lines) {
        NEXT_FRAME_TEXT.add(lines.clone());
    }

    public static class Options {
        public String xnnConfig;
    }

    public static class Result {
        public String label;
        public PointF[] points;
    }

    /** Ready once the caller could list its model files (the stand-in reads none of them). */
    public synchronized boolean init(String biz, String key, String[] modelFiles, Options options) {
        ready = modelFiles != null;
        return ready;
    }

    public synchronized void release() {
        ready = false;
        extraData = new HashMap<>();
    }

    /** Null when the engine isn't ready or there is no bitmap. */
    public synchronized List<Result> runBitMap(Bitmap bitmap, float[] roi, int rotation, Map params) {
        if (!ready || bitmap == null) {
            return null;
        }
        return recognise(roi);
    }

    /** Runs on an NV21 frame; null when the engine isn't ready or the frame isn't a valid one. */
    public synchronized List<Result> run(AFrame frame, float[] roi, int rotation, Map params) {
        if (!ready || frame == null || !frame.isValid() || !(frame.data instanceof byte[])) {
            return null;
        }
        List<Result> results = recognise(roi);
        extraData = new HashMap<>();
        Rect r = bounds(results, frame.width, frame.height);
        if (r != null) {
            extraData.put("resultImage", cropNv21((byte[]) frame.data, frame.width, frame.height, r));
        }
        return results;
    }

    public synchronized HashMap<String, Object> getExtraData() {
        return extraData;
    }

    private static List<Result> recognise(float[] roi) {
        float x = 0f, y = 0f, w = 1f, h = 1f;
        // roi is {left, top, width, height}, normalised; anything else (e.g. all -1) means none
        if (roi != null && roi.length == 4 && roi[0] >= 0 && roi[1] >= 0 && roi[2] > 0 && roi[3] > 0
                && roi[0] + roi[2] <= 1f && roi[1] + roi[3] <= 1f) {
            x = roi[0];
            y = roi[1];
            w = roi[2];
            h = roi[3];
        }
        List<Result> results = new ArrayList<>();
        String[] lines = NEXT_FRAME_TEXT.poll();
        if (lines == null) {
            return results;
        }
        for (int i = 0; i < lines.length; i++) {
            float top = y + h * i / lines.length;
            float bottom = y + h * (i + 1) / lines.length;
            String[] words = lines[i].trim().split("\\s+");
            int chars = 0;
            for (String word : words) {
                chars += word.length();
            }
            int before = 0;
            for (String word : words) {
                if (word.isEmpty()) {
                    continue;
                }
                float left = x + w * before / chars;
                before += word.length();
                float right = x + w * before / chars;
                Result result = new Result();
                result.label = word;
                result.points = new PointF[]{new PointF(left, top), new PointF(right, top),
                        new PointF(right, bottom), new PointF(left, bottom)};
                results.add(result);
            }
        }
        return results;
    }

    /** The pixel rect holding every result's region, or null when there is none. */
    private static Rect bounds(List<Result> results, int width, int height) {
        Rect r = null;
        for (Result result : results) {
            for (PointF p : result.points) {
                int px = Math.min(width - 1, (int) (p.x * width));
                int py = Math.min(height - 1, (int) (p.y * height));
                if (r == null) {
                    r = new Rect(px, py, px + 1, py + 1);
                } else {
                    r.union(px, py);
                }
            }
        }
        if (r != null) {
            r.right = Math.max(r.right, r.left + 1);
            r.bottom = Math.max(r.bottom, r.top + 1);
        }
        return r;
    }

    private static Bitmap cropNv21(byte[] nv21, int width, int height, Rect r) {
        int frameSize = width * height;
        int[] argb = new int[r.width() * r.height()];
        for (int row = r.top; row < r.bottom; row++) {
            int uv = frameSize + (row >> 1) * width;
            for (int col = r.left; col < r.right; col++) {
                int yy = nv21[row * width + col] & 0xff;
                int v = (nv21[uv + (col & ~1)] & 0xff) - 128;
                int u = (nv21[uv + (col & ~1) + 1] & 0xff) - 128;
                int red = clamp(yy + (int) (1.402f * v));
                int green = clamp(yy - (int) (0.344f * u + 0.714f * v));
                int blue = clamp(yy + (int) (1.772f * u));
                argb[(row - r.top) * r.width() + (col - r.left)] = 0xff000000 | (red << 16) | (green << 8) | blue;
            }
        }
        return Bitmap.createBitmap(argb, r.width(), r.height(), Bitmap.Config.ARGB_8888);
    }

    private static int clamp(int c) {
        return c < 0 ? 0 : (c > 255 ? 255 : c);
    }
}
