/*
 * Listens for the ID-card service broadcast and logs the card number taken from its serialized
 * IdentityMsg extra. Other actions are ignored, and nothing is logged when the number is empty.
 */
package com.dormenix.doorscontroller.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.telpo.tps550.api.idcard.IdentityMsg;

public class IDCardBroadcastReceiver extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.dormenix.IdCardService".equals(action)){
            IdentityMsg info = (IdentityMsg) intent.getSerializableExtra("IdCardInfo");
            if (!TextUtils.isEmpty(info.getNo())){
                Log.d("识别到卡 身份证", info.getNo());
            }
        }
    }
}
