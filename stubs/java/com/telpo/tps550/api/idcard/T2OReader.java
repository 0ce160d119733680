// Stand-in for the Telpo SDK ID/IC reader: present when the device folder holds "idcard_reader"; an ID card is the file "idcard", an IC card the file "iccard" (hex UID).
package com.telpo.tps550.api.idcard;

import android.content.Context;

import stubs.DeviceFolder;

public class T2OReader {

    private boolean open;

    public boolean openReader() {
        open = DeviceFolder.file("idcard_reader").exists();
        return open;
    }

    public boolean openReader(Context context) {
        return openReader();
    }

    public boolean isUSBReader(Context context) {
        return DeviceFolder.file("idcard_reader").exists();
    }

    public void closeReader() {
        open = false;
    }

    public void checkID_IC(ReadCallBack callBack) {
        checkID_IC(false, callBack);
    }

    public void checkID_IC(boolean overseas, ReadCallBack callBack) {
        if (!open) {
            callBack.checkIDfailed();
            callBack.checkICfailed();
            return;
        }
        IdentityMsg msg = new IdCard(null).checkIdCardOverseas(0);
        if (msg != null) {
            callBack.checkIDSuccess(msg);
        } else {
            callBack.checkIDfailed();
        }
        String ic = DeviceFolder.read("iccard");
        if (ic != null && !ic.isEmpty()) {
            callBack.checkICSuccess(ic);
        } else {
            callBack.checkICfailed();
        }
    }
}
