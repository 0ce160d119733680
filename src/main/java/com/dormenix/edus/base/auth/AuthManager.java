/*
 * Requests a face licence and an IoT server address from one HTTPS host and reports each result to
 * an optional AuthListener. getFaceLicence posts a file and four text fields as multipart form
 * data. On error code 1 it decodes the Base64 licence in the reply, writes it to the given path
 * and saves flags through SpBaseUtils. getIotAddress and getIotAddressTest send the client id with
 * an encoded id/timestamp pair, then split the returned URL into host and port and save both under
 * the same keys. Each method first overwrites the static HttpManager.baseUrl.
 */
package com.dormenix.edus.base.auth;

import android.text.TextUtils;
import android.util.Base64;

import com.dormenix.edus.base.entity.AuthResponse;
import com.dormenix.edus.base.entity.Constants;
import com.dormenix.edus.base.entity.IotMessage;
import com.dormenix.edus.base.entity.Response;
import com.dormenix.edus.base.utils.SecurityUtil;
import com.dormenix.edus.base.utils.SpBaseUtils;
import com.dormenix.edus.base.utils.Util;
import com.dormenix.http.HttpManager;
import com.dormenix.http.exception.ApiException;
import com.dormenix.http.subscriber.BaseObserver;
import com.dormenix.http.transformer.RxSchedulers;
import com.dormenix.parameter.util.LogUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class AuthManager {
    /**
     * Lazily created on the first getInstance call.
     */
    private static AuthManager instance = null;

    private AuthManager() {

    }

    /**
     * The outer null check skips the lock once the instance exists; the inner one keeps two
     * threads that both saw null from creating two instances.
     */
    public static AuthManager getInstance() {
        if (instance == null) {
            synchronized (AuthManager.class) {
                if (instance == null) {
                    instance = new AuthManager();
                }
            }
        }
        return instance;
    }

    /**
     * The file goes up as part authfile under its own name and the other four strings as text
     * parts; licencePath and latestModelVersion are used only after a code 1 reply, and
     * authListener may be null.
     */
    public void getFaceLicence(File file, String authNum,
                               String md5, String companyName, String flagStr,
                               final String licencePath, String latestModelVersion, final AuthListener authListener) {
        //上传文件
        RequestBody imageBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part fileBody = MultipartBody.Part.createFormData("authfile", file.getName(), imageBody);
        RequestBody authCodeBody = RequestBody.create(MediaType.parse("multipart/form-data"), authNum);
        RequestBody md5Body = RequestBody.create(MediaType.parse("multipart/form-data"), md5);
        RequestBody companyNameBody = RequestBody.create(MediaType.parse("multipart/form-data"), companyName);
        RequestBody authFlagBody = RequestBody.create(MediaType.parse("multipart/form-data"), flagStr);
        // Assigned before service(...) is called and never restored, so later HttpManager users
        // also see this host until something reassigns it.
        HttpManager.baseUrl = "https://auth.example:8445/";
        // Schedulers are applied first, then the io scheduler keeps the doOnNext file write off
        // the main thread, and the later observeOn moves both listener callbacks onto the main
        // thread.
        HttpManager.getInstance().service(AuthService.class)
                .requestLicence(fileBody, authCodeBody, md5Body, companyNameBody, authFlagBody)
                .compose(RxSchedulers.applyHttpSchedulers())
                .observeOn(Schedulers.io())
                .doOnNext(new Consumer<AuthResponse>() {
                    @Override
                    public void accept(AuthResponse authResponse) throws Exception {
                        // Code 1 is the only success value; onNext repeats the same test to choose
                        // the listener call.
                        if (authResponse.getErrorCode() == 1) {
                            String licFile = authResponse.getLicFileBase64Str();
                            byte[] data = Base64.decode(licFile, Base64.DEFAULT);
                            data.toString();
                            // The licence is on disk before the authCode flag is saved; if the
                            // write throws, RxJava ends the stream with an error, so onNext and
                            // the saved flags are skipped.
                            Util.writeToFile(licencePath, data);
                            SpBaseUtils.saveKey("authCode","1");
                            SpBaseUtils.saveKey("model_version",latestModelVersion);
                            LogUtil.i(AuthManager.class,"授权成功");
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<AuthResponse>() {

                    // Forwards the failure message to the listener; nothing is logged on this
                    // path.
                    @Override
                    protected void onError(ApiException e) {
                        if (authListener != null) {
                            authListener.onError(e.message);
                        }

                    }

                    @Override
                    public void onNext(AuthResponse response) {
                        if (response.getErrorCode() == 1) {
                            if (authListener != null) {
                                authListener.onSuccess();
                            }
                        } else {
                            // Any code other than 1 reports the server's message, then logs the
                            // client id and the whole response as a warning.
                            if (authListener != null) {
                                authListener.onError(response.getErrorMessage());
                            }
                            String clientId = Constants.CLIENT_ID;
                            String exception = response.toString();
                            LogUtil.w(AuthManager.class,"算法授权失败：\n deviceSn:"+clientId+"\n exception:"+exception);
                        }
                    }
                });
    }


    /**
     * The request carries the client id, the encoded text and the timestamp; the listener hears
     * success only after host and port are saved.
     */
    public void getIotAddress(final AuthListener authListener) {
        HttpManager.baseUrl = "https://auth.example:8445/";
        final String clientId = Constants.CLIENT_ID;
        // One timestamp string is both embedded in the encoded text and sent alongside it, so the
        // two always match.
        final String timestamp = String.valueOf(System.currentTimeMillis());
        SecurityUtil securityUtil = new SecurityUtil();
        // With client id A1 and timestamp 123 the text to encode is {A1:123}.
        String requestDataTemp = String.format("{%s:%s}", clientId, timestamp);
        String encode = securityUtil.encode(requestDataTemp);

        HttpManager.getInstance().service(AuthService.class)
                .getIotAddress(clientId, encode, timestamp)
                .compose(RxSchedulers.applyHttpSchedulers())
                .subscribe(new BaseObserver<Response<IotMessage>>() {
                    @Override
                    public void onNext(Response<IotMessage> iotMessageResponse) {
                        LogUtil.i(AuthManager.class, "Iot地址==" + iotMessageResponse.toString());
                        try {
                            // Status 0 means success for this endpoint, unlike errorCode 1 in the
                            // licence reply.
                            if (iotMessageResponse.getStatus() == 0) {
                                IotMessage iotMessage = iotMessageResponse.getData();
                                if (iotMessage != null) {
                                    String iotUrl = iotMessage.getIotUrl();
                                    if (!TextUtils.isEmpty(iotUrl)) {
                                        int index = iotUrl.indexOf("//") + 2;
                                        iotUrl = iotUrl.substring(index);
                                        // With no colon index1 is -1 and substring throws; the
                                        // catch below turns that into onError.
                                        int index1 = iotUrl.indexOf(":");
                                        String iotAddress = iotUrl.substring(0, index1);
                                        // Everything after the first colon becomes the port,
                                        // including any path that follows it.
                                        String iotPort = iotUrl.substring(index1 + 1);
                                        LogUtil.i(AuthManager.class, "iotIp==" + iotAddress + "--iotPort==" + iotPort);
                                        SpBaseUtils.saveKey("iotIp", iotAddress);
                                        SpBaseUtils.saveKey("iotPort", iotPort);
                                        if (authListener != null) {
                                            authListener.onSuccess();
                                        }
                                        // Returning here keeps the fallback onError below from
                                        // also firing.
                                        return;
                                    }
                                }
                            }
                            // Reached only when the status or data left nothing to store.
                            if (authListener != null) {
                                authListener.onError(iotMessageResponse.toString());
                            }
                        } catch (Exception e) {
                            // Parse errors and exceptions from SpBaseUtils or from the listener's
                            // onSuccess land here and are reported through onError.
                            e.printStackTrace();
                            if (authListener != null) {
                                authListener.onError(e.getMessage());
                            }
                        }
                    }

                    @Override
                    protected void onError(ApiException e) {
                        // Transport failures go to the listener, then are logged with the client
                        // id at info level.
                        if (authListener != null) {
                            authListener.onError(e.message);
                        }
                        String exception = e.toString();
                        LogUtil.i(AuthManager.class,"获取IOT地址失败：SN:"+clientId+"Exception=="+exception);
                    }
                });
    }

    /**
     * Same signing, parsing and storage as getIotAddress, but calls the getIotAddressTest
     * endpoint; both write iotIp and iotPort, so the reply handled last decides the stored values.
     */
    public void getIotAddressTest(final AuthListener authListener) {
        HttpManager.baseUrl = "https://auth.example:8445/";
        final String clientId = Constants.CLIENT_ID;
        final String timestamp = String.valueOf(System.currentTimeMillis());
        SecurityUtil securityUtil = new SecurityUtil();
        String requestDataTemp = String.format("{%s:%s}", clientId, timestamp);
        String encode = securityUtil.encode(requestDataTemp);

        HttpManager.getInstance().service(AuthService.class)
                .getIotAddressTest(clientId, encode, timestamp)
                .compose(RxSchedulers.applyHttpSchedulers())
                .subscribe(new BaseObserver<Response<IotMessage>>() {
                    @Override
                    public void onNext(Response<IotMessage> iotMessageResponse) {
                        LogUtil.i(AuthManager.class, "Iot地址==" + iotMessageResponse.toString());
                        try {
                            if (iotMessageResponse.getStatus() == 0) {
                                IotMessage iotMessage = iotMessageResponse.getData();
                                if (iotMessage != null) {
                                    String iotUrl = iotMessage.getIotUrl();
                                    if (!TextUtils.isEmpty(iotUrl)) {
                                        int index = iotUrl.indexOf("//") + 2;
                                        iotUrl = iotUrl.substring(index);
                                        int index1 = iotUrl.indexOf(":");
                                        String iotAddress = iotUrl.substring(0, index1);
                                        String iotPort = iotUrl.substring(index1 + 1);
                                        LogUtil.i(AuthManager.class, "iotIp==" + iotAddress + "--iotPort==" + iotPort);
                                        SpBaseUtils.saveKey("iotIp", iotAddress);
                                        SpBaseUtils.saveKey("iotPort", iotPort);
                                        if (authListener != null) {
                                            authListener.onSuccess();
                                        }
                                        return;
                                    }
                                }
                            }
                            // Reached on a non-zero status, null data or an empty URL, reporting
                            // the whole response text.
                            if (authListener != null) {
                                authListener.onError(iotMessageResponse.toString());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (authListener != null) {
                                authListener.onError(e.getMessage());
                            }
                        }
                    }

                    @Override
                    protected void onError(ApiException e) {
                        if (authListener != null) {
                            authListener.onError(e.message);
                        }
                        String exception = e.toString();
                        LogUtil.i(AuthManager.class,"获取IOT地址失败：SN:"+clientId+"Exception=="+exception);
                    }
                });
    }
}
