package com.huawei.hms.mlsdk.common;

import android.util.SparseArray;

/**
 * Stand-in for Huawei ML Kit (HMS mlsdk), which is not served here: an analyser that can also
 * take a stream of frames (from LensEngine) and hand each frame's findings to a transactor.
 */
public abstract class MLAnalyzer<T> {

    private MLTransactor<T> transactor;

    /** Analyses one frame at once; the findings are keyed by their index. */
    public abstract SparseArray<T> analyseFrame(MLFrame frame);

    public void setTransactor(MLTransactor<T> transactor) {
        this.transactor = transactor;
    }

    /** Analyses a streamed frame and hands the findings to the transactor, if one is set. */
    public void obtainPicture(MLFrame frame) {
        SparseArray<T> found = analyseFrame(frame);
        MLTransactor<T> t = transactor;
        if (t != null) {
            t.transactResult(new Result<>(found));
        }
    }

    public interface MLTransactor<T> {
        void transactResult(Result<T> result);

        void destroy();
    }

    public static class Result<T> {
        private final SparseArray<T> analyseList;

        public Result(SparseArray<T> analyseList) {
            this.analyseList = analyseList;
        }

        public SparseArray<T> getAnalyseList() {
            return analyseList;
        }
    }
}
