package com.prinetro.fire233.sdk.util;

import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.util.Log;

import com.google.gson.Gson;
import com.prinetro.fire233.sdk.model.InputBuilder;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import java.io.IOException;

import rx.Observable;
import rx.functions.Func0;

/**
 * Posts an InputBuilder form to an API and reads the JSON answer into T. An answer whose "code" is
 * not 0 is a failure.
 */
public class ApiRequest<T> {

    private static final String TAG = "ApiRequest";
    protected Context mContext;

    public ApiRequest(Context context) {
        mContext = context;
    }

    /**
     * Posts on a new thread; the answer comes back there through onSuccess or onFail.
     */
    public void callApi(final String url, final InputBuilder input, final Class<T> responseClass) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String body = post(url, input);
                    JSONObject json = new JSONObject(body);
                    int code = json.optInt("code", 0);
                    if (code == 0) {
                        onSuccess(new Gson().fromJson(body, responseClass));
                    } else {
                        onFail(code, json.optString("message", json.optString("msg")), json.optString("data"));
                    }
                } catch (Exception e) {
                    onFail(-1, e.toString(), null);
                }
            }
        }).start();
    }

    /**
     * Emits the answer, or null when the request failed in any way.
     */
    public Observable<T> callApiWithRx(final String url, final InputBuilder input, final Class<T> responseClass) {
        return Observable.defer(new Func0<Observable<T>>() {
            @Override
            public Observable<T> call() {
                T result = null;
                try {
                    String body = post(url, input);
                    if (new JSONObject(body).optInt("code", 0) == 0) {
                        result = new Gson().fromJson(body, responseClass);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "request " + url + " failed: " + e);
                }
                return Observable.just(result);
            }
        });
    }

    protected void onSuccess(T responseData) {
        Log.i(TAG, "success: " + responseData);
    }

    protected void onFail(int errno, String msg, String data) {
        Log.e(TAG, "fail " + errno + ": " + msg);
    }

    private String post(String url, InputBuilder input) throws IOException {
        AndroidHttpClient client = AndroidHttpClient.newInstance("", mContext);
        try {
            HttpPost request = new HttpPost(url);
            request.setEntity(input.buildEntity());
            HttpResponse response = client.execute(request);
            int status = response.getStatusLine().getStatusCode();
            if (status != 200) {
                throw new IOException("http status " + status);
            }
            return EntityUtils.toString(response.getEntity(), "utf-8");
        } finally {
            client.close();
        }
    }
}
