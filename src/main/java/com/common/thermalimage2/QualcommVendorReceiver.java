/*
 * Takes the nv2498 string extra from a broadcast, splits it on underscores, and writes the first
 * two parts to the model and compensate files through Tools2.setTemRecord. Broadcasts with any
 * other action are only logged.
 */
package com.common.thermalimage2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class QualcommVendorReceiver extends BroadcastReceiver {

    private static final String QUALCOMM_THERMAL_MODEL_TXT = "/sdcard/ThermalImage/thermalModel.txt";
    private static final String QUALCOMM_THERMAL_COMPENSATE_TXT = "/sdcard/ThermalImage/thermalCompensate.txt";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("tabb", "QualcommVendorReceiver onReceive : " + intent.getAction());

        if (intent.getAction().equals("com.android.intent.nv2498")) {
            String data = intent.getStringExtra("nv2498");
            Log.d("tabb", "QualcommVendorReceiver nv2498 = " + data);
            if (data != null) {
                if (data.contains("_")) {
                    // "a_b_c" writes only "a" and "b". A string like "a_" splits to a single
                    // element and is skipped.
                    String str[] = data.split("_");
                    if (str != null && str.length >= 2) {
                        Tools2.setTemRecord(QUALCOMM_THERMAL_MODEL_TXT, str[0], false);
                        Tools2.setTemRecord(QUALCOMM_THERMAL_COMPENSATE_TXT, str[1], false);
                        Log.d("tabb", "record complete");
                    }
                }
            }
        }
    }
}
