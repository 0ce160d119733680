// Stand-in for the Telpo thermal service's callback interface (AIDL): failures and bitmap data of a measurement.
package com.common.thermalimage;

import android.os.RemoteException;

public interface HotImageCallback {
    void onTemperatureFail(String message) throws RemoteException;

    void getTemperatureBimapData(TemperatureBitmapData data) throws RemoteException;

    abstract class Stub implements HotImageCallback {
    }
}
