// Stand-in for the channel SDK's HTTP helper: POSTs a JSON body through OkHttp 2.7.5 (asynchronous).
package com.alvador.fengniao.sdk.framework;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class OkHttpClientManager {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static OkHttpClientManager sInstance;
    private final OkHttpClient mClient;

    private OkHttpClientManager() {
        mClient = new OkHttpClient();
        mClient.setConnectTimeout(15, TimeUnit.SECONDS);
        mClient.setReadTimeout(15, TimeUnit.SECONDS);
    }

    public static synchronized OkHttpClientManager getInstance() {
        if (sInstance == null) {
            sInstance = new OkHttpClientManager();
        }
        return sInstance;
    }

    /**
     * POSTs jsonBody to url; the callback is answered later on an OkHttp thread: onResponse with
     * the body for a 2xx answer, onError otherwise.
     */
    public void post(String url, String jsonBody, final ResultCallback<String> callback) throws IOException {
        final Request request = new Request.Builder().url(url).post(RequestBody.create(JSON, jsonBody)).build();
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request failed, IOException e) {
                callback.onError(failed, e);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String body = response.body().string();
                if (response.isSuccessful()) {
                    callback.onResponse(body);
                } else {
                    callback.onError(request, new IOException("HTTP " + response.code() + " from " + request.urlString()));
                }
            }
        });
    }

    public abstract static class ResultCallback<T> {
        public abstract void onError(Request request, Exception e);

        public abstract void onResponse(T response);
    }
}
