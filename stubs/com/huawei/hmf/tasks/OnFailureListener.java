package com.huawei.hmf.tasks;

/**
 * Stand-in for the Huawei HMF task library (com.huawei.hmf.tasks), which is not served here:
 * called with a task's exception once the task has failed.
 */
public interface OnFailureListener {
    void onFailure(Exception e);
}
