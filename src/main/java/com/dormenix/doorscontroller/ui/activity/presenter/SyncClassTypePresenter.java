/*
 * Mirrors the server's list of class types into the local database. A caller takes the singleton,
 * calls init to bind the database and reset counters, stores a SchoolConfig with setSyncData, then
 * calls startDownload. downloadData saves each ClassTypeBean, counts progress, and then deletes
 * local ids the server no longer lists; a missing or empty list clears every class type instead.
 * When the count reaches the total, updateProgress drops the held SchoolConfig and clears the
 * running flag.
 */
package com.dormenix.doorscontroller.ui.activity.presenter;

import com.dormenix.doorscontroller.dao.ClassType;
import com.dormenix.doorscontroller.dao.dbmanager.Database;
import com.dormenix.doorscontroller.dao.dbmanager.DatabaseImpl;
import com.dormenix.doorscontroller.mqtt.response.ClassTypeBean;
import com.dormenix.doorscontroller.mqtt.response.SchoolConfig;
import com.dormenix.parameter.util.LogUtil;

import java.util.List;

public class SyncClassTypePresenter {
    private static SyncClassTypePresenter instance;

    private Database database;

    private SchoolConfig schoolConfig;

    /**
     * Set at the start of downloadData and cleared by an early return or by updateProgress on the
     * last item; setSyncDataStart and setSyncDataFinish let callers set it too.
     */
    private boolean isSyncDataRunning = false;

    private int progress;

    private int totalProgress;

    private SyncClassTypePresenter() {
    }

    public static SyncClassTypePresenter getInstance() {
        if (instance == null) {
            synchronized (SyncClassTypePresenter.class) {
                if (instance == null) {
                    instance = new SyncClassTypePresenter();
                }
            }
        }
        return instance;
    }

    /**
     * Must run before startDownload: until then database is null and downloadData would throw on
     * its first query.
     */
    public void init() {
        database = DatabaseImpl.getInstance();
        progress = 0;
        totalProgress = 0;
    }

    public void setSyncData(SchoolConfig data) {
        this.schoolConfig = data;
    }

    public boolean isSyncDataRunning() {
        return isSyncDataRunning;
    }

    public void setSyncDataFinish() {
        isSyncDataRunning = false;
    }

    public void setSyncDataStart() {
        isSyncDataRunning = true;
    }

    public void startDownload() {
        downloadData(schoolConfig);
    }

    private void downloadData(SchoolConfig data) {
        isSyncDataRunning = true;
        // Starts as every local id; each id the server sends is removed below, so only stale ids
        // remain for deletion at the end.
        List<String> localClassTypeList = database.queryAllClassTypeId();

        if (data == null || data.getClassTypeOpenTime() == null || data.getClassTypeOpenTime().size() < 1) {
            LogUtil.i(SyncClassTypePresenter.class, "班级类型数量为0，清空班级类型");
            database.clearClassType();
            isSyncDataRunning = false;
            return;
        }

        List<ClassTypeBean> classtypeList = data.getClassTypeOpenTime();

        // The loop only counts entries, so totalProgress equals the list size, e.g. 3 beans give
        // 3.
        int studentTotalCount = 0;
        if (classtypeList != null && classtypeList.size() > 0) {
            for (int j = 0, studentLen = classtypeList.size(); j < studentLen; j++) {
                studentTotalCount++;
            }
        }
        totalProgress = studentTotalCount;
        if (totalProgress == 0) {
            updateProgress();
            isSyncDataRunning = false;
            return;
        }

        LogUtil.i(SyncClassTypePresenter.class, "sync ClassType total=" + totalProgress);

        for (int i = 0; i < classtypeList.size(); i++) {
            ClassTypeBean classTypeBean = classtypeList.get(i);

            String classTypeId = classTypeBean.getClassTypeId();
            String className = classTypeBean.getClassTypeName();
            String classopenTime = classTypeBean.getOpenTime();

            ClassType c = new ClassType();
            c.setId(classTypeId);
            c.setName(className);
            c.setOpenTime(classopenTime);
            database.insertClassType(c);
            // Taking the id off the stale list keeps this class type from the deletion pass below.
            localClassTypeList.remove(classTypeId);
            // On the last bean progress equals totalProgress, so the running flag is already
            // cleared before the stale ids are deleted.
            updateProgress();
        }
        for (String classTypeId : localClassTypeList) {
            database.deleteClassType(classTypeId);
        }
    }

    /**
     * Relies on init having reset progress to 0: with totalProgress 3 the third call makes
     * progress 3 and ends the sync, while a count carried over from an earlier run would not meet
     * the new total.
     */
    private synchronized void updateProgress() {
        progress += 1;
        if (totalProgress == 0) {
            progress = 0;
        }
        if (progress == totalProgress) {
            LogUtil.i(SyncClassTypePresenter.class, "同步班级类型结束---total=" + totalProgress);
            schoolConfig = null;
            setSyncDataFinish();
        }
    }
}
