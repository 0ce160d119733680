/*
 * Declares a Retrofit service in which each method sends a POST with a RequestBody built by the
 * caller and returns an RxJava Observable of the reply. The first four methods take their full
 * target through @Url, so one method can reach any endpoint the caller passes; the rest carry a
 * fixed target in the annotation.
 */
package com.dormenix.update.service;

import com.dormenix.update.model.BaseResponse;
import com.dormenix.update.model.IotResult;

import io.reactivex.Observable;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface ReportService {

  /**
   * 上传拍摄图片
   */
  @POST
  Observable<ResponseBody> uploadTakeImg(@Url String path, @Body RequestBody body);

  /**
   * 获取物联网配置数据
   */
  @POST
  Observable<IotResult> getIotConfig(@Url String path, @Body RequestBody body);

  /**
   * 更新设备日志
   */
  @POST
  Observable<BaseResponse> updateDeviceLog(@Url String path, @Body RequestBody body);

  /**
   * 插入日志
   */
  @POST
  Observable<BaseResponse> insertLog(@Url String path, @Body RequestBody body);

  /**
   * 异常调试上报
   */
  @POST("v/report")
  Observable<ResponseBody> report(@Body RequestBody body);

  /**
   * 异常调试上报 - For Test
   */
  @POST("http://203.0.113.10:8160/vcp/v/report")
  Observable<ResponseBody> report4Test(@Body RequestBody body);

  @POST("https://report.example/log")
  Observable<ResponseBody> uploadLog(@Body RequestBody body);

  @POST("https://report.example/failureLog")
  Observable<ResponseBody> uploadFailLog(@Body RequestBody body);
}
