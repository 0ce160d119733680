/*
 * Android bound service that hands every client one AIDL binder. Its methods pass their int or
 * long argument unchanged to the static native PosUtil401 method of the same name and return that
 * int result, so other processes can switch device power, set RS485 status and LED brightness,
 * trigger the WG26 and WG34 interfaces and read the proximity sensor. readnfc answers 0 without a
 * native call.
 */
package com.common.pos.api.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.common.pos.api.aidl.IPosUtilService;
import com.common.pos.api.util.PosUtil401;

/**
 * Service exposing the device util JNI API over AIDL
 */
public class PosUtilService extends Service {

    /**
     * Binder calls arrive on binder pool threads, but the PosUtil401 methods are static
     * synchronized, so calls from concurrent clients run one at a time on that class lock.
     */
    IPosUtilService.Stub mBinder = new IPosUtilService.Stub() {

        @Override
        public int setRs485Status(int status) throws RemoteException {
            return PosUtil401.setRs485Status(status);
        }

        @Override
        public int setRelayPower(int status) throws RemoteException {
            return PosUtil401.setRelayPower(status);
        }

        @Override
        public int setOTGPower(int on_off) throws RemoteException {
            return PosUtil401.setOTGPower(on_off);
        }

        @Override
        public int setLedBright(int source) throws RemoteException {
            return PosUtil401.setLedBright(source);
        }

        @Override
        public int setLanPower(int on_off) throws RemoteException {
            return PosUtil401.setLanPower(on_off);
        }

        @Override
        public int setCameraPower(int on_off) throws RemoteException {
            return PosUtil401.setCameraPower(on_off);
        }

        @Override
        public int getWg34Status(long wg34) throws RemoteException {
            return PosUtil401.getWg34Status(wg34);
        }

        @Override
        public int getWg26Status(long wg26) throws RemoteException {
            return PosUtil401.getWg26Status(wg26);
        }

        @Override
        public int getPriximitySensorStatus() throws RemoteException {
            return PosUtil401.getPriximitySensorStatus();
        }

        @Override
        public long readnfc() throws RemoteException {
            return 0;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // The intent is ignored, so every bind gets this same stub.
        return mBinder;
    }

}
