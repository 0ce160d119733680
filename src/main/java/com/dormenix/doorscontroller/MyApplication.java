/*
 * Starts the door controller's shared services once per process and in a fixed order: logging
 * first, then the database, preferences, the MQTT callback, the face SDK, the download client,
 * leak detection in debug builds, text-to-speech, a started-activity counter, a connectivity
 * receiver, IoT config, the crash handler, statistics and the system info service. It also
 * implements IAppManager: restartApp relaunches AuthActivity and exitApp releases PadConfigUtil.
 */
package com.dormenix.doorscontroller;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.baidu.mobstat.StatService;
import com.velvotec.FaceSdk;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection;
import com.dormenix.doorscontroller.dao.dbmanager.Database;
import com.dormenix.doorscontroller.dao.dbmanager.DatabaseImpl;
import com.dormenix.doorscontroller.mqtt.MqttService;
import com.dormenix.doorscontroller.service.NetworkReceiver;
import com.dormenix.doorscontroller.ui.activity.AuthActivity;
import com.dormenix.doorscontroller.utils.PadConfigUtil;
import com.dormenix.doorscontroller.utils.SpUtils;
import com.dormenix.doorscontroller.utils.SystemInfo;
import com.dormenix.edus.base.DoorApplication;
import com.dormenix.edus.base.tts.TtsUtil;
import com.dormenix.edus.base.utils.CrashHandler;
import com.dormenix.edus.device.DeviceUtil;
import com.dormenix.edus.mqtt.MqttServer;
import com.dormenix.parameter.util.IAppManager;
import com.dormenix.parameter.util.LogBuilder;
import com.dormenix.parameter.util.LogUtil;
import com.dormenix.update.retrofit.RetrofitServiceManager;
import com.squareup.leakcanary.LeakCanary;

public class MyApplication extends DoorApplication implements IAppManager {

    @Override
    public void onCreate() {
        super.onCreate();

        // The logger is built and registered before any other step, so the LogUtil calls made
        // later in this method go through it; the interceptor returns true for every entry.
        LogBuilder builder = new LogBuilder()
                .withContext(getApplicationContext())   // 设置application上下文环境
                .setTag("EDUS")
                .setBufferSize(1024L)                  // 设置日志缓存大小
                .setUploadErrorLog(true)                  // 设置是否将错误日志上传
                .setOnLine(true)                            //设置是否上线环境
                .addLogInterceptor(data -> true);         // 添加自定义日志拦截器

        LogUtil.setLogBuilder(builder);

        getApp().getApplicationContext();
        // Stores the Application in a static field, which lives as long as the process, so holding
        // it statically keeps no Activity alive.
        RetrofitServiceManager.appContext = this;

        // The database singleton is set up with the application context before the preference and
        // MQTT steps that follow.
        Database database = DatabaseImpl.getInstance();
        database.init(this);

        SpUtils.initValue();

        SpUtils.init(this, true);

        // MQTT events from the shared MqttServer singleton go to a new MqttService bound to this
        // application.
        MqttServer.getInstance().setIMqttCallback(new MqttService(this));

        FaceSdk.Companion.getInstance().initFaceSdk(this);
        FaceSdk.Companion.getInstance().debugModel(false);

        // Configures FileDownloader once for the process, so every download connection gets 15000
        // ms (15 s) connect and read timeouts.
        FileDownloader.setupOnApplicationOnCreate(this)
                .connectionCreator(new FileDownloadUrlConnection
                        .Creator(new FileDownloadUrlConnection.Configuration()
                        .connectTimeout(15000) // set connection timeout.
                        .readTimeout(15000) // set read timeout.
                ))// set a FileDownloadUrlConnection.Creator.
                .commit();

        // In a debug build, a process started only for LeakCanary heap analysis returns here and
        // skips TTS, the lifecycle counter, the receiver, config, the crash handler and
        // statistics; the main process installs LeakCanary and carries on.
        if (BuildConfig.DEBUG) {
            if (LeakCanary.isInAnalyzerProcess(this)) {
                // This process is dedicated to LeakCanary for heap analysis.
                // You should not init your app in this process.
                LogUtil.i(MyApplication.class, "LeakCanary return ");
                return;
            }

            LeakCanary.install(this);
        }

        // TTS is initialized twice: the first callback ignores both outcomes, and the second only
        // logs success or failure.
        TtsUtil.getInstance().init(this, new TtsUtil.TtsCallback() {
            @Override
            public void initSuccess() {

            }

            @Override
            public void initFail() {

            }
        });
        TtsUtil.getInstance().initTextToSpeech(this, new TtsUtil.TtsCallback() {
            @Override
            public void initSuccess() {
                LogUtil.i(MyApplication.class, "tts initSuccess");
            }

            @Override
            public void initFail() {
                LogUtil.i(MyApplication.class, "tts initFail");
            }
        });

        //设置Activity的生命周期
        this.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

            // Count of activities that have started and not yet stopped; lifecycle callbacks run
            // on the main thread, so it is only changed there.
            private int appCount;

            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                //应用在前台
                if (appCount++ == 0) {
                    DeviceUtil.getInstance().setStatusBar(0);
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                //应用在后台
                if (--appCount == 0) {
                    DeviceUtil.getInstance().setStatusBar(1);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });

        // Connectivity changes reach only receivers registered at run time.
        registerReceiver(new NetworkReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        PadConfigUtil.getInstance().getIotConfig();

        CrashHandler.getInstance(getApplicationContext());

        // Statistics consent is granted before StatService.start runs on the next line.
        StatService.setAuthorizedState(this, true);

        StatService.start(this);
        SystemInfo.getInstance().startSendSystemInfoService(getApplicationContext());


    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

    }

    @Override
    public void restartApp() {
        Intent intent = new Intent(this, AuthActivity.class);
        // NEW_TASK is required because the start comes from the Application context, which belongs
        // to no activity task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void exitApp() {
        // Only PadConfigUtil is released; no activity is finished and the process is not ended
        // here.
        PadConfigUtil.getInstance().release();
    }

}
