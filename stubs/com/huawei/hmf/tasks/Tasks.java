package com.huawei.hmf.tasks;

/**
 * Stand-in for the Huawei HMF task library (com.huawei.hmf.tasks), which is not served here:
 * makes finished tasks, for the ML Kit stand-in's analysers.
 */
public final class Tasks {

    private Tasks() {
    }

    public static <TResult> Task<TResult> fromResult(TResult result) {
        return new Task<>(result, null);
    }

    public static <TResult> Task<TResult> fromException(Exception e) {
        return new Task<>(null, e);
    }
}
