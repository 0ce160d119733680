// Stand-in for the Telpo thermal service client: the service measures with the same module driver, so calls go to an in-process ThermalImageUtil2.
package com.common.thermalimage;

import android.content.Context;
import android.graphics.Rect;
import android.os.RemoteException;

import com.common.thermalimage2.TemperatureData2;
import com.common.thermalimage2.ThermalImageUtil2;

public class ThermalImageUtil {
    private ThermalImageUtil2 service;

    public ThermalImageUtil(Context context) {
        service = new ThermalImageUtil2(context);
    }

    public int[] getUsingModule() {
        return service.getUsingModule();
    }

    public TemperatureData getDataAndBitmap(Rect rect, float distance, int frames, HotImageCallback callback) throws RemoteException {
        try {
            TemperatureData2 data = service.getDataAndBitmap(rect, distance, frames,
                    matrix -> {
                        try {
                            callback.getTemperatureBimapData(new TemperatureBitmapData(matrix));
                        } catch (RemoteException ignored) {
                        }
                    });
            return data == null ? null : new TemperatureData(data.getTemperature());
        } catch (Exception e) {
            callback.onTemperatureFail(e.getMessage());
            return null;
        }
    }

    public void release() {
        service.release();
    }
}
