package com.xys.libzxing.zxing.http;

import java.io.IOException;

import okhttp3.Response;

/**
 * Callback of the screens' own request wrappers (requestPost, requestForm, requestJson). Both
 * methods run on OkHttp's thread: onSuccess for any HTTP status, onError for a transport error.
 */
public interface HttpCallBack {

    void onSuccess(Response response) throws IOException;

    void onError(IOException e);
}
