// Stand-in for the Telpo SDK ID/IC reader: present when the device folder holds "idcard_reader"; an ID card is the file "idcard", an IC card the file "iccard" (hex UID).
package com.telpo.tps550.api.idcard;

import android.content.Context;

import java.util.List;

public class T2OReader {

    private boolean open;

    public boolean openReader() {
        open = IdCard.file("idcard_reader").exists();
        return open;
    }

    public boolean openReader(Context context) {
        return openReader();
    }

    public boolean isUSBReader(Context context) {
        return IdCard.file("idcard_reader").exists();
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
        List<String> ic = IdCard.lines("iccard");
        if (ic != null && !ic.isEmpty() && !ic.get(0).trim().isEmpty()) {
            callBack.checkICSuccess(ic.get(0).trim());
        } else {
            callBack.checkICfailed();
        }
    }
}
