/*
 * Singleton that carries out device actions on request: most public methods start one screen from
 * the given Context, and others ask for a data sync, restart the device, check a password, go to
 * the home screen or read a log file into bytes. commonHandle dispatches on the "method" field of
 * a fastjson object, and the remaining methods are actions callers invoke directly. No mutable
 * state is shared between calls. Only the private getBytesByFile helper does file I/O.
 */
package com.dormenix.doorscontroller.blueToothHelper;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.dormenix.doorscontroller.dao.History;
import com.dormenix.doorscontroller.dao.dbmanager.DatabaseImpl;
import com.dormenix.doorscontroller.entity.Constants;
import com.dormenix.doorscontroller.mqtt.UploadDataUtils;
import com.dormenix.doorscontroller.ui.activity.AboutActivity;
import com.dormenix.doorscontroller.ui.activity.BlackListActivity;
import com.dormenix.doorscontroller.ui.activity.HistoryActivity;
import com.dormenix.doorscontroller.ui.activity.LogListActivity;
import com.dormenix.doorscontroller.ui.activity.NetActivity;
import com.dormenix.doorscontroller.ui.activity.PwdSettingActivity;
import com.dormenix.doorscontroller.ui.activity.RecognizeActivity;
import com.dormenix.doorscontroller.ui.activity.SettingActivity;
import com.dormenix.doorscontroller.ui.activity.StudentListActivity;
import com.dormenix.doorscontroller.ui.activity.TeacherListActivity;
import com.dormenix.doorscontroller.ui.activity.ThresholdActivity;
import com.dormenix.doorscontroller.ui.activity.UserListActivity;
import com.dormenix.doorscontroller.utils.SpUtils;
import com.dormenix.edus.device.util.SystemUtils;
import com.dormenix.parameter.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.List;

public class BtService {
    /**
     * Created eagerly when the class loads; with the private constructor this is the only
     * instance, and getInstance always returns it.
     */
    private static final BtService instance = new BtService();
    private String TAG = "bluetooth service";
    public static BtService getInstance() {
        return instance;
    }
    private BtService(){
    }

    /**
     * The object must contain a "method" string, because equals is called on the fetched value
     * with no null check. Only "openSetting" leads to an action in this method; any other value
     * starts nothing here.
     */
    public void commonHandle(JSONObject jsonObject,Context context){
        Log.d(TAG,"dasdasdasdsda");
        if(jsonObject.getString("method").equals("openSetting")){
            openSettingActivity(context);
        }
        else if(jsonObject.getString("method").equals("closePad"))
        {

        }
    }

    public void openSettingActivity(Context context){
        LogUtil.d(TAG,"开始执行打开设置页面");
        // Each open method builds an explicit Intent naming the target activity class and starts
        // it through the caller's Context.
        Intent intent = new Intent(context, SettingActivity.class);
        context.startActivity(intent);
    }
    public void openTeacherListActivity(Context context){
        LogUtil.d(TAG,"开始执行打开老师列表");
        Intent intent = new Intent(context, TeacherListActivity.class);
        context.startActivity(intent);
    }
    public void openStudentListActivity(Context context){
        LogUtil.d(TAG,"开始执行打开学生列表");
        Intent intent = new Intent(context, StudentListActivity.class);
        context.startActivity(intent);
    }
    public void openParentListActivity(Context context){
        LogUtil.d(TAG,"开始执行打开家长列表");
        Intent intent = new Intent(context, UserListActivity.class);
        context.startActivity(intent);
    }
    public void openBlackListActivity(Context context){
        LogUtil.d(TAG,"开始执行打开黑名单列表");
        Intent intent = new Intent(context, BlackListActivity.class);
        context.startActivity(intent);
    }
    /**
     * The context argument is unused; the request goes straight to the UploadDataUtils singleton.
     */
    public void syncDataActivity(Context context){
        LogUtil.d(TAG,"开始同步数据");
        UploadDataUtils.getInstance().requestSyncData();
    }
    public void openNetSetting(Context context){
        LogUtil.d(TAG,"开始执行打开网络设置");
        Intent intent = new Intent(context, NetActivity.class);
        context.startActivity(intent);
    }
    /**
     * Despite the method name, the screen started is ThresholdActivity.
     */
    public void openSysSetting(Context context){
        LogUtil.d(TAG,"开始执行打开系统设置");
        Intent intent = new Intent(context, ThresholdActivity.class);
        context.startActivity(intent);
    }
    public void openSysLog(Context context){
        LogUtil.d(TAG,"开始执行打开系统日志");
        Intent intent = new Intent(context, LogListActivity.class);
        context.startActivity(intent);
    }
    public void openHistory(Context context){
        LogUtil.d(TAG,"开始执行打开访问记录");
        Intent intent = new Intent(context, HistoryActivity.class);
        context.startActivity(intent);
    }
    public void openPasswordManager(Context context){
        LogUtil.d(TAG,"开始执行打开管理密码");
        Intent intent = new Intent(context, PwdSettingActivity.class);
        context.startActivity(intent);
    }
    /**
     * The context argument is unused; the restart is delegated to SystemUtils.
     */
    public void restartPad(Context context){
        LogUtil.d(TAG,"开始执行重启设备");
        SystemUtils.restart();
    }
    public void openAbout(Context context){
        LogUtil.d(TAG,"开始执行打开关于");
        Intent intent = new Intent(context, AboutActivity.class);
        context.startActivity(intent);
    }
    public void openRecognize(Context context){
        Intent intent = new Intent(context, RecognizeActivity.class);
        context.startActivity(intent);
    }
    /**
     * Loads the rows whose isUpdate is 0 (History.READY_UPDATE) and those whose isUpdate is 1
     * (History.IS_UPDATE), then only logs both counts. Nothing is returned or sent. For example, 3
     * pending rows and 10 reported rows produce two debug lines reading 3 and 10.
     */
    public void getLocalAttendanceLog(Context context){
        LogUtil.d(TAG,"开始执行获取未上报的考勤数据");
        List<History> readyUpdateHistoryList = DatabaseImpl.getInstance().queryHistoryByIsUpdate(0L);
        List<History> updatedHistoryList = DatabaseImpl.getInstance().queryHistoryByIsUpdate(1L);
        Log.d("未上报的数量",readyUpdateHistoryList.size()+"");
        Log.d("已上报的数量",updatedHistoryList.size()+"");
    }
    /**
     * Compares params.password in the object with the value stored under the key "pwd". The match
     * is exact and case-sensitive. If nothing is stored, pwd is null and equals(null) returns
     * false. The object must hold a "params" object with a "password" string, or the chained calls
     * fail.
     */
    public boolean checkPassword(JSONObject jsonObject){
        String pwd = (String) SpUtils.getKey("pwd");
        if(jsonObject.getJSONObject("params").getString("password").equals(pwd)){
            LogUtil.d(TAG,"密码验证成功");
            return true;
        }else {
            LogUtil.d(TAG,"密码验证失败");
            return false;
        }
    }
    /**
     * Sends an ACTION_MAIN intent with CATEGORY_HOME, so the launcher comes to the front; the
     * app's own activities are not finished.
     */
    public void backWindow(Context context){
        Intent i= new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        context.startActivity(i);
    }
    /**
     * The path is Constants.LOG_PATH joined with a fixed folder name and "/nothing.txt". The
     * result is null when that file cannot be read.
     */
    public byte[] getSystemLog(){
        String systemLogRootPath = Constants.LOG_PATH+"com.dormenix.edus_gate";
        String debugLogPath = systemLogRootPath+ "/nothing.txt";
        byte[] debugLog = getBytesByFile(debugLogPath);
        return debugLog;
    }
    /**
     * Reads the whole file into memory in 1024-byte chunks, appending exactly n bytes on each read
     * until read returns -1. An empty file gives a zero-length array. A missing or unreadable file
     * prints the stack trace and yields null.
     */
    private static byte[] getBytesByFile(String pathStr) {
        File file = new File(pathStr);
        try {
            FileInputStream fis = new FileInputStream(file);
            ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
            byte[] b = new byte[1024];
            int n;
            while ((n = fis.read(b)) != -1) {
                bos.write(b, 0, n);
            }
            fis.close();
            byte[] data = bos.toByteArray();
            bos.close();
            return data;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
