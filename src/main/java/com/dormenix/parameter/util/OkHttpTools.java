/*
 * A single instance is created lazily in the synchronized getInstance and holds an OkHttpClient
 * with 10-second timeouts. postEnqueue sends the body as UTF-8 plain text and returns at once.
 */
package com.dormenix.parameter.util;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts text to the log and monitoring servers in the background; failures are only printed.
 */
public class OkHttpTools {

    private static OkHttpTools sInstance;
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();

    public static synchronized OkHttpTools getInstance() {
        if (sInstance == null) {
            sInstance = new OkHttpTools();
        }
        return sInstance;
    }

    public void postEnqueue(String url, String body) {
        Request request = new Request.Builder().url(url)
                .post(RequestBody.create(MediaType.parse("text/plain; charset=utf-8"), body))
                .build();
        // enqueue runs the call on OkHttp's dispatcher threads, and nothing is passed back to the
        // caller.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The status and body are ignored; closing the response frees its connection for
                // reuse.
                response.close();
            }
        });
    }
}
