/*
 * Holds public static, non-final camera preview size, orientation and model values, so any code
 * can overwrite these defaults at runtime.
 */
package com.dormenix.edus.device.entity;

public class DeviceConstants {

  public static int CAMERA_PREVIEW_WIDTH = 640;
  public static int CAMERA_PREVIEW_HEIGHT = 480;

  public static int RECOGNIZE_ORIENTATION = 0;
  public static int CAMERA_DISPLAY_ORIENTATION = 0;
  public static int SAVE_IMAGE_ORIENTATION = 0;

  public static String MODEL = "";
}
