// Stand-in for an outside request library that no registry serves, written from this project's
// callers: it sends the request through OkHttp with its own timeouts.
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {
    private final Request request;
    private long connTimeOut, readTimeOut, writeTimeOut;

    public RequestCall(Request request) {
        this.request = request;
    }

    public void connTimeOut(long ms) {
        connTimeOut = ms;
    }

    public void readTimeOut(long ms) {
        readTimeOut = ms;
    }

    public void writeTimeOut(long ms) {
        writeTimeOut = ms;
    }

    // Answers on OkHttp's threads.
    public void execute(OkHttpClient client, final Callback callback) {
        // The library posts callbacks to the Android main thread, while this stub runs them on
        // OkHttp's thread.
        newCall(client).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(request, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                deliver(response, callback);
            }
        });
    }

    // Answers on the calling thread.
    public void syncExecute(OkHttpClient client, Callback callback) {
        try {
            deliver(newCall(client).execute(), callback);
        } catch (IOException e) {
            callback.onFailure(request, e);
        }
    }

    private static void deliver(Response response, Callback callback) {
        try (Response r = response) {
            callback.onResponse(r);
        }
    }

    private Call newCall(OkHttpClient client) {
        // Unset timeouts stay zero, which OkHttp treats as no timeout; the library keeps its
        // client's timeouts unless one is set.
        return client.newBuilder().connectTimeout(connTimeOut, TimeUnit.MILLISECONDS).readTimeout(readTimeOut,
                TimeUnit.MILLISECONDS).writeTimeout(writeTimeOut, TimeUnit.MILLISECONDS).build().newCall(request);
    }
}
