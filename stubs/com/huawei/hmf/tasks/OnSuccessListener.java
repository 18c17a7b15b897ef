package com.huawei.hmf.tasks;

/**
 * Stand-in for the Huawei HMF task library (com.huawei.hmf.tasks), which is not served here:
 * called with a task's result once the task has succeeded.
 */
public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
