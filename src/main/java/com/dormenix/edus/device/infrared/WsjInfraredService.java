package com.dormenix.edus.device.infrared;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.android.xhapimanager.XHApiManager;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class WsjInfraredService extends Service {
	private static final String TAG = "WsjInfraredService";
	private static final int INITIAL_DELAY = 0;
	private static final int PERIOD = 500;
	private ScheduledExecutorService executorService;
	private XHApiManager xhApiManager;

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

		// The manager must exist before scheduling, because the initial delay of zero makes the
		// first read run at once.
		xhApiManager = new XHApiManager();

		executorService = Executors.newSingleThreadScheduledExecutor();
		executorService.scheduleAtFixedRate(
				new Runnable() {
					@Override
					public void run() {
						// The GPIO value is used unchanged as the message code for the Handler's
						// switch.
						int priximitySensorStatus = xhApiManager.XHReadGpioValue(0);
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

			// Values 0 and 1 are broadcast, and any other GPIO value is only logged, so no
			// broadcast goes out for that tick.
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
