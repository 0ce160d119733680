/*
 * Retrofit interface for the update check: each method POSTs the given body under the base URL and
 * emits the parsed CheckResult as an RxJava Observable.
 */
package com.dormenix.update.service;

import com.dormenix.update.model.CheckResult;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface CheckService {

    /**
     * 检查更新
     */
    @POST("v/checkUpdate")
    Observable<CheckResult> checkUpdate(@Body RequestBody body);

    /**
     * 检查更新 - For Test
     */
    @POST("v/checkUpdate4Test")
    Observable<CheckResult> checkUpdate4Test(@Body RequestBody body);
}
