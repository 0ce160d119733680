/*
 * Wraps the system binder service registered as "XH_service" in plain Java methods, each passing
 * its arguments unchanged to the IXHManager proxy. Every method catches RemoteException. Calls
 * without a result do nothing on failure, XHReadGpioValue returns -1 and XHEthernetState returns
 * false. XHWatchDogFeed is the only method that logs the error.
 */
package com.android.xhapimanager;

import android.app.IXHManager;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

public class XHApiManager {
	private static final String TAG = "XHApiManager";

	/**
	 * Looked up once in the constructor and never refreshed, so calls keep going to the binder
	 * obtained at construction.
	 */
	private final IXHManager mService;

	public XHApiManager() {

		Log.d(TAG, "enter XHApiManager");
		// The service must be registered before construction. If getService finds none,
		// asInterface yields null and later calls throw NullPointerException, which the catch
		// blocks do not handle.
		mService = IXHManager.Stub.asInterface(ServiceManager
				.getService("XH_service"));
	}

	public void XHServiceInit() {
		try {
			mService.XHServiceInit();
		} catch (RemoteException e) {
		}
	}

	public void XHShutDown() {
		try {
			mService.XHShutDown();
		} catch (RemoteException e) {
		}
	}

	public void XHSetPowerOffOnTime(String offTime, String OnTime,
			boolean enable) {
		try {
			mService.XHSetPowerOffOnTime(offTime, OnTime, enable);
		} catch (RemoteException e) {
		}
	}

	public void XHWatchDogEnable(boolean enable) {
		try {
			mService.XHWatchDogEnable(enable);
		} catch (RemoteException e) {
		}
	}

	public void XHWatchDogFeed() {
		try {
			mService.XHWatchDogFeed();
		} catch (RemoteException e) {
			Log.e(TAG, "XHWatchDogFeed failed", e);
		}
	}

	public void XHReboot() {
		try {
			mService.XHReboot();
		} catch (RemoteException e) {
		}
	}

	public void XHSleepOrResume(boolean enable) {
		try {
			mService.XHSleepOrResume(enable);
		} catch (RemoteException e) {
		}
	}

	public void XHOpenOrCloseLCD(boolean enable) {
		try {
			mService.XHOpenOrCloseLCD(enable);
		} catch (RemoteException e) {
		}
	}

	public void XHInstallOnBackground(String filepath, String pkgname) {
		try {
			mService.XHInstallOnBackground(filepath, pkgname);
		} catch (RemoteException e) {
		}
	}

	public int XHReadGpioValue(int gpio) {
		try {
			return mService.XHReadGpioValue(gpio);
		} catch (RemoteException e) {
			// A failed remote call comes back as -1 instead of an exception.
			return -1;
		}
	}

	public void XHSetGpioValue(int gpio, int value) {
		try {
			mService.XHSetGpioValue(gpio, value);
		} catch (RemoteException e) {
		}
	}

	public void XHShowOrHideStatusBar(boolean enable) {
		try {
			mService.XHShowOrHideStatusBar(enable);
		} catch (RemoteException e) {
		}
	}

	public void XHAudioOpenOrClose(boolean enable, int value) {
		try {
			mService.XHAudioOpenOrClose(enable, value);
		} catch (RemoteException e) {
		}
	}

	public void XHEthernetStaticIp(String ipAddr, String netMask,
			String gateway, String dns1, String dns2) {
		try {
			mService.XHEthernetStaticIp(ipAddr, netMask, gateway, dns1, dns2);
		} catch (RemoteException e) {
		}
	}

	public void XHEthernetDhcpIp() {
		try {
			mService.XHEthernetDhcpIp();
		} catch (RemoteException e) {
		}
	}

	public void XHEthernetEnable(boolean enable) {
		try {
			mService.XHEthernetEnable(enable);
		} catch (RemoteException e) {
		}
	}
	public boolean XHEthernetState(){
		try {
			return mService.XHEthernetState();
		} catch (RemoteException e) {
			// A failed remote call also reads as false, so false alone does not show whether the
			// call reached the service.
			return false;
		}
	}

}
