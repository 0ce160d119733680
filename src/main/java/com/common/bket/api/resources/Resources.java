/*
 * Holds shared configuration strings as static, non-final fields. These are the serial port and
 * baud settings for the back board, an update folder name, and broadcast action names for the
 * driver board. System-to-drive actions carry requests, and drive-to-system actions carry replies.
 */
package com.common.bket.api.resources;

public class Resources {

    /* 后门板串口配置 */
    public static String qdb_serivalPort = "/dev/ttyS2";
    public static String qdb_serivalBaud = "115200";
    public static String qdb_serivalEvent = "N";

    /*
     * 更新文件夹
     */
    public static String update_info = "Update_Info";

    /*
     * 驱动板广播
     */
    public static String action_system_to_drive_getPriximitySensorStatus = "Action_System_To_Drive_GetPriximitySensorStatus";
    public static String action_system_to_drive_openLed = "Action_System_To_Drive_OpenLed";
    public static String action_system_to_drive_closeLed = "Action_System_To_Drive_CloseLed";
    public static String action_system_to_drive_setRelayPower = "Action_System_To_Drive_SetRelayPower";
    /**
     * Unlike its neighbours, this value doesn't use the Action_ naming pattern.
     */
    public static String INT_POWER_STATUS = "intpowerStatus";
    public static String action_system_to_drive_initNFC = "Action_System_To_Drive_InitNFC";
    public static String action_system_to_drive_enableNFC = "Action_System_To_Drive_EnableNFC";
    public static String action_system_to_drive_getNfcId = "Action_System_To_Drive_GetNfcId";
    public static String action_system_to_drive_stopNFC = "Action_System_To_Drive_StopNFC";
    public static String action_system_to_drive_setCameraPower = "Action_System_To_Drive_SetCameraPower";
    public static String action_system_to_drive_getVersion = "Action_System_To_Drive_GetVersion";
    public static String action_system_to_drive_updateSoftware = "Action_System_To_Drive_UpdateSoftware";

    /**
     * These reply names mirror the requests above, for example getNfcId and sendNfcId.
     */
    public static String action_drive_to_system_sendPriximitySensorStatus = "Action_Drive_To_System_SendPriximitySensorStatus";
    public static String action_drive_to_system_sendNfcId = "Action_Drive_To_System_SendNfcId";
    public static String action_drive_to_system_sendVersion = "Action_Drive_To_System_SendVersion";
    public static String action_drive_to_system_updateOk = "Action_Drive_To_System_UpdateOk";
    /**
     * This value ends with a space, so it only equals a string that includes that space.
     */
    public static String action_drive_to_system_updateFail = "Action_Drive_To_System_UpdateFail ";
}
