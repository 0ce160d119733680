/*
 * Hands out Retrofit service proxies from one shared instance. The Retrofit behind them uses Gson
 * conversion and RxJava2 call adapters over a single OkHttp client with 15-second connect and read
 * timeouts. It is rebuilt whenever AppConfig.http_server no longer matches the base URL it was
 * built with.
 */
package com.dormenix.update.retrofit;

import android.content.Context;

import com.dormenix.update.AppConfig;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit services of the update library, relative to AppConfig.http_server (read on each
 * create, so a changed setting takes effect).
 */
public class RetrofitServiceManager {
    public static Context appContext;

    private static final RetrofitServiceManager INSTANCE = new RetrofitServiceManager();

    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();
    private Retrofit retrofit;

    private RetrofitServiceManager() {
    }

    public static RetrofitServiceManager getInstance() {
        return INSTANCE;
    }

    public synchronized <T> T create(Class<T> service) {
        // The check compares text: baseUrl() returns the parsed HttpUrl, so a setting that parsing
        // changes, such as an upper-case host, never matches, and a new Retrofit is built on every
        // call. Retrofit's builder also throws IllegalArgumentException for a base URL not ending
        // in "/".
        if (retrofit == null || !retrofit.baseUrl().toString().equals(AppConfig.http_server)) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(AppConfig.http_server)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
        }
        // Methods are synchronized because the retrofit field is swapped here. The OkHttp client
        // is shared across rebuilds, so its connection pool outlives a change of server.
        return retrofit.create(service);
    }
}
