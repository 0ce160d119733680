package com.dormenix.doorscontroller.blueToothHelper;

import android.bluetooth.BluetoothSocket;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dormenix.doorscontroller.MyApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Serves one client of the classic Bluetooth (RFCOMM) service: each line it sends is a JSON
 * command {"method": ...} handed to BtService.commonHandle.
 */
public class SocketThread implements Runnable {

    private static final String TAG = "SocketThread";

    private final BluetoothSocket socket;

    public SocketThread(BluetoothSocket socket) {
        this.socket = socket;
    }

    @Override
    public void run() {
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().isEmpty()) {
                    continue;
                }
                try {
                    JSONObject command = JSON.parseObject(line);
                    BtService.getInstance().commonHandle(command, MyApplication.getApp());
                } catch (Exception e) {
                    Log.e(TAG, "bad command: " + line, e);
                }
            }
        } catch (IOException e) {
            Log.d(TAG, "client gone: " + e.getMessage());
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
