package com.dormenix.edus_gate.andserver.processor.generator;

import android.content.Context;

import com.dormenix.doorscontroller.httpServer.BaseControllerAdapter;
import com.yanzhenjie.andserver.register.OnRegister;
import com.yanzhenjie.andserver.register.Register;

/**
 * The registration that AndServer reads for the asset com.dormenix.edus_gate.andserver: the LAN
 * server's handlers.
 */
public class AdapterRegister implements OnRegister {

    @Override
    public void onRegister(Context context, String group, Register register) {
        if ("default".equals(group)) {
            register.addAdapter(new BaseControllerAdapter());
        }
    }
}
