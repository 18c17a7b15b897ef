package com.iflytek.cloud;

/**
 * Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud), which is not served here: told
 * whether a recogniser could be set up (code 0) or not (an error code).
 */
public interface InitListener {
    void onInit(int code);
}
