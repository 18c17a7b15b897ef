package com.huawei.hms.mlsdk.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.SparseArray;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.Tasks;
import com.huawei.hms.mlsdk.common.MLAnalyzer;
import com.huawei.hms.mlsdk.common.MLException;
import com.huawei.hms.mlsdk.common.MLFrame;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Stand-in for Huawei ML Kit (HMS mlsdk) text recognition, on-device and cloud, which is not
 * served here. It reads no image: each analysed frame gets the text lines given beforehand
 * through {@link #nextFrameText} (one call, one frame, in order; a frame nothing was given for
 * holds no text). The lines make one block; they are laid out as equal bands, top to bottom,
 * across the frame's upright bitmap, so their borders fall inside the frame.
 */
public class MLTextAnalyzer extends MLAnalyzer<MLText.Block> {

    private static final Queue<String[]> NEXT_FRAME_TEXT = new ConcurrentLinkedQueue<>();

    private volatile boolean closed;

    public MLTextAnalyzer() {
    }

    /** Gives the text lines of the next frame any text analyser takes. */
    public static void nextFrameText(String... lines) {
        NEXT_FRAME_TEXT.add(lines.clone());
    }

    public Task<MLText> asyncAnalyseFrame(MLFrame frame) {
        try {
            return Tasks.fromResult(analyse(frame));
        } catch (MLException e) {
            return Tasks.fromException(e);
        }
    }

    @Override
    public SparseArray<MLText.Block> analyseFrame(MLFrame frame) {
        SparseArray<MLText.Block> found = new SparseArray<>();
        try {
            List<MLText.Block> blocks = analyse(frame).getBlocks();
            for (int i = 0; i < blocks.size(); i++) {
                found.put(i, blocks.get(i));
            }
        } catch (MLException e) {
            // a frame that can't be analysed yields nothing
        }
        return found;
    }

    public void close() throws IOException {
        closed = true;
    }

    private MLText analyse(MLFrame frame) throws MLException {
        if (closed) {
            throw new MLException("The analyzer is closed", MLException.INNER);
        }
        Bitmap image = frame == null ? null : frame.getPreviewBitmap();
        if (image == null) {
            throw new MLException("The frame holds no image", MLException.ILLEGAL_PARAMETER);
        }
        String[] lines = NEXT_FRAME_TEXT.poll();
        List<MLText.Block> blocks = new ArrayList<>();
        if (lines != null && lines.length > 0) {
            int w = image.getWidth();
            int h = image.getHeight();
            List<MLText.TextLine> textLines = new ArrayList<>();
            for (int i = 0; i < lines.length; i++) {
                Rect border = new Rect(0, i * h / lines.length, w, (i + 1) * h / lines.length);
                textLines.add(new MLText.TextLine(lines[i], border));
            }
            blocks.add(new MLText.Block(textLines));
        }
        return new MLText(blocks);
    }

    public static class Factory {
        public Factory(Context context) {
        }

        public MLTextAnalyzer create() {
            return new MLTextAnalyzer();
        }
    }
}
