/*
 * Splits a host and port out of a hard-coded URL string and prints them.
 */
package com.dormenix.edus.base.utils;

public class test {
    public static void main(String[] args){
        String iotUrl = "t://192.168.109.78:1884";

        // Adding 2 skips past "//". The text before the first colon is the host and the text after
        // it is the port. Without a colon, substring(0, -1) throws.
        int hostStart = iotUrl.indexOf("//")+2;
        String iotUrl2 = iotUrl.substring(hostStart);

        int colonIndex = iotUrl2.indexOf(":");
        String iotIp = iotUrl2.substring(0,colonIndex);
        String iotPort = iotUrl2.substring(colonIndex+1);
        System.out.println("iotIp=="+iotIp+"--iotPort=="+iotPort);

    }
}
