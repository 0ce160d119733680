package com.common.pos.api.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface of PosUtilService (the device util JNI API), for clients in this process.
 */
public interface IPosUtilService extends IInterface {

    int setRs485Status(int status) throws RemoteException;

    int setRelayPower(int status) throws RemoteException;

    int setOTGPower(int on_off) throws RemoteException;

    int setLedBright(int source) throws RemoteException;

    int setLanPower(int on_off) throws RemoteException;

    int setCameraPower(int on_off) throws RemoteException;

    int getWg34Status(long wg34) throws RemoteException;

    int getWg26Status(long wg26) throws RemoteException;

    int getPriximitySensorStatus() throws RemoteException;

    long readnfc() throws RemoteException;

    abstract class Stub extends Binder implements IPosUtilService {
        private static final String DESCRIPTOR = "com.common.pos.api.aidl.IPosUtilService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPosUtilService asInterface(IBinder obj) {
            return obj == null ? null : (IPosUtilService) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
