package com.zenvitor;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Asynchronous GET, form POST and multipart upload on one shared OkHttpClient. Callable from any
 * thread; the callbacks run on OkHttp's thread, and the caller reads (and so closes) the body.
 */
public class HttpUtil {
    private static final MediaType JPEG = MediaType.parse("image/jpeg");
    private static volatile HttpUtil instance;
    private final OkHttpClient client;

    /** Receives every HTTP response in success, and only transport errors in failed. */
    public interface MyHttpCall {
        void success(Call call, Response response) throws IOException;

        void failed(Call call, IOException e);
    }

    private HttpUtil() {
        // Connect like the screens' own clients; reads wait long enough for a photo upload and
        // the intake that runs behind it.
        client = new OkHttpClient.Builder()
                .connectTimeout(3, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();
    }

    public static HttpUtil getInstance() {
        if (instance == null) {
            synchronized (HttpUtil.class) {
                if (instance == null) {
                    instance = new HttpUtil();
                }
            }
        }
        return instance;
    }

    /** The URL comes complete, token and query included. */
    public void requestGet(String url, MyHttpCall call) {
        enqueue(new Request.Builder().url(url).get().build(), call);
    }

    /** Form POST; a null map sends an empty form and a null value is sent as "". */
    public void requestPost(String url, Map<String, String> params, MyHttpCall call) {
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                form.add(e.getKey(), text(e.getValue()));
            }
        }
        enqueue(new Request.Builder().url(url).post(form.build()).build(), call);
    }

    /**
     * Multipart POST: the map as text parts, and the file as part fileField (image/jpeg) only when
     * it is an existing file; callers pass a null file, or the path of a photo that was never
     * saved, when there is none.
     */
    public void uploadImage(String url, File file, String fileField, String fileName,
                            Map<String, String> params, MyHttpCall call) {
        MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
        boolean hasPart = false;
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                multipart.addFormDataPart(e.getKey(), text(e.getValue()));
                hasPart = true;
            }
        }
        if (file != null && file.isFile()) {
            multipart.addFormDataPart(fileField, fileName, RequestBody.create(JPEG, file));
            hasPart = true;
        }
        // A multipart body needs at least one part; with nothing to send the form is empty.
        RequestBody body = hasPart ? multipart.build() : new FormBody.Builder().build();
        enqueue(new Request.Builder().url(url).post(body).build(), call);
    }

    private void enqueue(Request request, final MyHttpCall myCall) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                myCall.failed(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                myCall.success(call, response);
            }
        });
    }

    private static String text(Object value) {
        return value == null ? "" : value.toString();
    }
}
