/*
 * A Retrofit interface for the auth server; each call returns an RxJava Observable of the
 * converted reply. requestLicence posts a multipart form with one file part and four text parts.
 * The two iot address calls send clientId, sign and timestamp as query parameters and differ only
 * in their path.
 */
package com.dormenix.edus.base.auth;

import com.dormenix.edus.base.entity.AuthResponse;
import com.dormenix.edus.base.entity.IotMessage;
import com.dormenix.edus.base.entity.Response;

import io.reactivex.Observable;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * Routes of the auth server, relative to HttpManager.baseUrl.
 */
public interface AuthService {

    @Multipart
    @POST("auth/licence")
    Observable<AuthResponse> requestLicence(@Part MultipartBody.Part file,
                                            @Part("authNum") RequestBody authNum,
                                            @Part("md5") RequestBody md5,
                                            @Part("companyName") RequestBody companyName,
                                            @Part("flag") RequestBody flag);

    @GET("iot/address")
    Observable<Response<IotMessage>> getIotAddress(@Query("clientId") String clientId,
                                                   @Query("sign") String sign,
                                                   @Query("timestamp") String timestamp);

    /**
     * Same parameters and reply type as getIotAddress, at the path iot/address/test.
     */
    @GET("iot/address/test")
    Observable<Response<IotMessage>> getIotAddressTest(@Query("clientId") String clientId,
                                                       @Query("sign") String sign,
                                                       @Query("timestamp") String timestamp);
}
