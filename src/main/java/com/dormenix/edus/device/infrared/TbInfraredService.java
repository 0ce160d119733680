/*
 * Reads the proximity sensor through PosUtil every 500 ms on a background thread and passes each
 * reading as the code of a message to a Handler. The Handler is built when the service is
 * constructed, so it runs on the thread that created the service. There it broadcasts
 * "InfraredService" with "Infrared" set to 0 or 1. onDestroy stops the polling.
 */
package com.dormenix.edus.device.infrared;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.common.pos.api.util.PosUtil;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class TbInfraredService extends Service {
	private static final String TAG = "TbInfraredService";
	private static final int INITIAL_DELAY = 0;
	private static final int PERIOD = 500;
	private ScheduledExecutorService executorService;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the polling, so a stopped service sends no more broadcasts.
		executorService.shutdownNow();
	}

	@Override
	public void onCreate() {
		super.onCreate();

		executorService = Executors.newSingleThreadScheduledExecutor();
		executorService.scheduleAtFixedRate(
				new Runnable() {
					@Override
					public void run() {
						int priximitySensorStatus = PosUtil.getPriximitySensorStatus();
						// The raw reading becomes the message code, so the Handler's switch sees
						// exactly what the sensor returned.
						Message msg = mHandler.obtainMessage(priximitySensorStatus);
						mHandler.sendMessage(msg);
					}
				},
				INITIAL_DELAY, PERIOD, TimeUnit.MILLISECONDS);

	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Only readings 0 and 1 are broadcast, and any other value is logged and dropped, so
			// receivers keep the last state they saw.
			switch (msg.what){

				case 0:
					Intent intent0 = new Intent("InfraredService");
					intent0.putExtra("Infrared", 0);
					sendBroadcast(intent0);
					break;

				case 1:
					Intent intent1 = new Intent("InfraredService");
					intent1.putExtra("Infrared", 1);
					sendBroadcast(intent1);
					break;

				default:
					Log.e(TAG, "ERROR: InfraredService not match this device!!");
					break;

			}
		}
	};
}
