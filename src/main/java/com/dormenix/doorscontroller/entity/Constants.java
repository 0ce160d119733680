package com.dormenix.doorscontroller.entity;

import android.os.Environment;

import com.dormenix.doorscontroller.BuildConfig;

/**
 * The app's constants and shared run-time flags. It extends the base library's Constants, so
 * CLIENT_ID and TIME_DIFFERENCE are the same fields under both names.
 */
public class Constants extends com.dormenix.edus.base.entity.Constants {

    private static final String ROOT = Environment.getExternalStorageDirectory().getPath() + "/";

    /** Where LogUtil writes its daily logs (one folder per package below it). */
    public static final String LOG_PATH = "/sdcard/DeviceMonitorLog/";
    /** Where CrashUtil writes crash files (one folder per package below it). */
    public static final String CRASH_PATH = ROOT + "DeviceMonitorCrash/";

    /** The app's data folder: ads, person photos, snapshots and the schoolId.txt marker. */
    public static final String SYNC_PATH = ROOT + BuildConfig.SYNC_PATH;
    public static final String MINI_PATH = SYNC_PATH;
    public static final String AD_PIC = MINI_PATH + "/ad/";
    public static final String LIBRARY_PIC = MINI_PATH + "/library/";
    public static final String TAKE_PIC = MINI_PATH + "/take/";
    /** Folders of earlier versions, removed when the face model changes. */
    public static final String OLD_SYNC_PATH = ROOT + "MINI";
    public static final String OLD_FACE_PATH = ROOT + "FACE";

    /** The face SDK's folder name below external storage (CommonConfig) and its full path. */
    public static final String FACE_SDK_NAME = "FaceSdk";
    public static final String FACE_SDK_PATH = ROOT + FACE_SDK_NAME;

    /** Name of the downloaded update file. */
    public static final String APP_NAME = "edus_gate";

    /** The device model (DeviceConstants.MODEL), set at start. */
    public static String MODEL = "";

    /** Camera values of this device model, copied from DeviceConstants at start. */
    public static int CAMERA_PREVIEW_WIDTH = 640;
    public static int CAMERA_PREVIEW_HEIGHT = 480;
    public static int CAMERA_DISPLAY_ORIENTATION = 0;
    public static int RECOGNIZE_ORIENTATION = 0;
    public static int SAVE_IMAGE_ORIENTATION = 0;

    /** How often a pending record is sent before it is given up; the IoT config sets it. */
    public static int RETRY_COUNT_MAX = 3;

    /** Body temperature above which a reading is a fever; the screens load it from the prefs. */
    public static float ERROR_TEMPERATURE = 37.3f;

    public static volatile boolean isOnline = false;
    public static volatile boolean faceInitSuccess = false;
    public static volatile boolean isNetWorkEnable = false;
    public static volatile boolean isUploading = false;
    public static volatile boolean isDoingUploadTakeIng = false;
    public static volatile boolean adExist = false;
    /** false while the sync screen is open. */
    public static volatile boolean isDownloadActivityDestroy = true;

    /** Phone number of the last card sign-in, so the same person is not announced twice. */
    public static String previousPhoneNumber;
}
