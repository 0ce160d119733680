/*
 * Holds one OkHttpClient with 15-second connect and read timeouts, and a Retrofit instance built
 * on it with Gson conversion and RxJava2 call adapters. service() resolves the base URL, builds
 * Retrofit again only if that URL differs from the current one, and returns a proxy for the
 * requested interface. Every Retrofit build reuses the same client and its connection pool.
 */
package com.dormenix.http;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds Retrofit services against baseUrl. The Retrofit instance is rebuilt when baseUrl changes.
 */
public class HttpManager {
    public static String baseUrl;

    private static final HttpManager INSTANCE = new HttpManager();

    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();
    private Retrofit retrofit;

    private HttpManager() {
    }

    public static HttpManager getInstance() {
        return INSTANCE;
    }

    /**
     * synchronized, so two callers can't rebuild or replace retrofit at the same time.
     */
    public synchronized <T> T service(Class<T> service) {
        // The system property "edus.auth.url" points the services at another server.
        String url = System.getProperty("edus.auth.url", baseUrl);
        // The URL is compared with Retrofit's parsed form of the base URL, so a text that parses
        // to a different form also causes a rebuild.
        if (retrofit == null || !retrofit.baseUrl().toString().equals(url)) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(url)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
        }
        return retrofit.create(service);
    }
}
