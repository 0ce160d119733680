/*
 * Checks whether a face data sync can start and reports one outcome code to the view. requestFace
 * tests network connectivity first, then the MQTT connection, and only when both are up shows
 * progress and asks UploadDataUtils to request sync data.
 */
package com.dormenix.doorscontroller.ui.activity.presenter;

import android.content.Context;

import com.dormenix.doorscontroller.mqtt.UploadDataUtils;
import com.dormenix.doorscontroller.ui.activity.view.SettingView;
import com.dormenix.edus.base.utils.NetUtils;
import com.dormenix.edus.mqtt.MqttServer;

public class SettingPresenter {

    private SettingView view;
    private Context context;

    public static final int REQUESTFACE_SUCCESS = 1;
    public static final int NETWORK_ERROR = 2;
    public static final int FACE_NULL = 3;
    public static final int IOT_CODE_ERROR = 4;


    public SettingPresenter(SettingView view, Context context) {
        this.view = view;
        this.context = context;
    }

    /**
     * 请求人脸数据
     */
    public void requestFace(){
        // Every path ends in a single showErrorToast call, so the view gets code 1 when the
        // request went out and must treat it as success.
        int errorType = REQUESTFACE_SUCCESS;
        if (!NetUtils.isNetworkConnected(context)) {
            errorType = NETWORK_ERROR;
        }else if(MqttServer.getInstance().isConnected()){
            try {
                view.showProgress();
                UploadDataUtils.getInstance().requestSyncData();
            }catch (Exception e){
                e.printStackTrace();
                // Any exception from the request is reported as IOT_CODE_ERROR; the progress shown
                // just before is not hidden here.
                errorType = IOT_CODE_ERROR;
            }
        }else{
            // A working network with a disconnected MQTT client gets the same code as a request
            // that threw.
            errorType = IOT_CODE_ERROR;
        }

        view.showErrorToast(errorType);
    }

}
