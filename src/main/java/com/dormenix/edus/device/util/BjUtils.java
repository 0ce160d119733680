/*
 * Drives an external device (lights and door) over a serial port. The single instance is created
 * when the class loads, and its constructor opens the port with the path, baud rate and parity
 * read from Resources. Each public command builds a frame with XHCommand and passes it to
 * sendData, which writes it to the port's output stream.
 */
package com.dormenix.edus.device.util;

import android_serialport_api.SerialPort;

import com.common.bket.api.resources.Resources;
import com.common.bket.api.util.XHCommand;
import com.dormenix.parameter.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 控制第三方设备工具类
 */
public class BjUtils {
    private SerialPort qdbSerialPort; // 串口对象
    private OutputStream qdbOutputStream; // 向串口写数据流
    protected InputStream qdbInputStream; // 向串口读取数据流
    /**
     * Built eagerly, so the port is opened once; openSerial is called only from the constructor,
     * so a failed open is never retried.
     */
    private static BjUtils instance = new BjUtils();   //单例对象

    private BjUtils() {
        openSerial();
    }

    public static BjUtils getInstance() {
        return instance;
    }

    /**
     * 打开串口
     */
    private void openSerial() {
        try {
            // The first character of the event setting is passed as the parity argument; an empty
            // setting throws here and goes to the catch below.
            char nEvent = Resources.qdb_serivalEvent.charAt(0);
            qdbSerialPort = new SerialPort(new File(Resources.qdb_serivalPort),
                    Integer.parseInt(Resources.qdb_serivalBaud), nEvent);
            String qdb_serivalPort = Resources.qdb_serivalPort;
            String qdb_serivalBaud = Resources.qdb_serivalBaud;
            String qdb_serivalEvent = Resources.qdb_serivalEvent;
            LogUtil.i(BjUtils.class,"[Device]: qdb打开: 打开串口串口:" + qdb_serivalPort + " 波特率:" + qdb_serivalBaud + "奇偶校验："
                    + qdb_serivalEvent + "成功.");

            // Only the output stream is taken from the port; an exception anywhere above leaves it
            // null.
            qdbOutputStream = qdbSerialPort.getOutputStream1();
        } catch (Exception e) {
            e.printStackTrace();
            String message = e.getMessage();
            String qdb_serivalPort = Resources.qdb_serivalPort;
            String qdb_serivalBaud = Resources.qdb_serivalBaud;
            String qdb_serivalEvent = Resources.qdb_serivalEvent;
            LogUtil.i(BjUtils.class,"qdb打开:" + message
                    + " 打开串口串口:" + qdb_serivalPort + " 波特率:" + qdb_serivalBaud + "奇偶校验："
                    + qdb_serivalEvent + "失败.\n");

            // 资源清理
            if (null != qdbSerialPort) {
                // Releases a partly opened port after a failure.
                qdbSerialPort.close(qdbSerialPort.fd485);
                qdbSerialPort = null;
            }

        }
    }

    /**
     * 打开灯
     */
    public void openLed() {
        sendData(new XHCommand().openLed(0, 2));

    }

    /**
     * 关灯
     */
    public void closeLed() {
        sendData(new XHCommand().closeLed(0, 2));

    }

    /**
     * 调节光的亮度
     *
     * @param adjustValue 灯光亮度
     */
    public void adjustLed(int adjustValue) {
        int[] sendData = {adjustValue};
        sendData(new XHCommand().changeLightVal(0, 2, sendData));

    }

    /**
     * 开门
     */
    public void openDoor() {
        // The single data value is 1 to open the door; closeDoor sends 0 through the same call.
        int[] sendData = {1};
        sendData(new XHCommand().operateDoor(0, 2, sendData));

    }

    /**
     * 关门
     */
    public void closeDoor() {
        int[] sendData = {0};
        sendData(new XHCommand().operateDoor(0, 2, sendData));

    }

    /**
     * 向第三方设备写数据
     */
    private void sendData(byte[] serialData) {
        try {
            // If the port failed to open, the stream is null and the command is dropped without
            // error; write failures are only printed.
            if (qdbOutputStream != null) {
                qdbOutputStream.write(serialData);
                qdbOutputStream.flush();   //清除刷新
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }



}
