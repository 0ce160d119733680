/*
 * Callback through which an IP address is delivered as a string.
 */
package com.dormenix.doorscontroller.ui.activity.view;

public interface AboutView {

    void readIpAddressResult(String ipAddress);

}
