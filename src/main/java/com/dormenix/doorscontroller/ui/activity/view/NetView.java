/*
 * Callbacks for an int save result code, and for MAC and IP strings read back.
 */
package com.dormenix.doorscontroller.ui.activity.view;

public interface NetView {

    void saveSettingResult(int result);

    void readSettingResult(String mac, String ip);


}
