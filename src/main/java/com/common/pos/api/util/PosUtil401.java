package com.common.pos.api.util;

/**
 * JNI API of device util
 */

public class PosUtil401 {

	private PosUtil401() {
	}

	static {
		System.loadLibrary("posutil401");
	}

	/**
	 * Camera power switch control
	 * 
	 * @param on_off
	 * 		power status
	 * 
	 */
	public native static synchronized int setCameraPower(int on_off);

	/**
	 * LAN power switch control
	 * 
	 * @param on_off
	 * 		power status
	 * 
	 */
	public native static synchronized int setLanPower(int on_off);

	/**
	 * Set LED bright 
	 * 
	 * @param source
	 * 		bright level
	 * 
	 */
	public native static synchronized int setLedBright(int source);

	/**
	 * OTG power switch control
	 * 
	 * @param on_off
	 * 		power status
	 * 
	 */
	public native static synchronized int setOTGPower(int on_off);

	/**
	 * Relay power switch control
	 * 
	 * @param on_off
	 * 		power status
	 * 
	 */
	public native static synchronized int setRelayPower(int on_off);

	/**
	 * RS485 status control
	 * 
	 * @param on_off
	 * 		status
	 * 
	 */
	public native static synchronized int setRs485Status(int on_off);

	/**
	 * Trigger GPIO of WG34 interface
	 * 
	 * @param wg34
	 *     card number
	 *
	 */
	public native static synchronized int getWg34Status(long wg34);

	/**
	 * Trigger GPIO of WG26 interface
	 * 
	 * @param wg26
	 *     card number
	 * 
	 */
	public native static synchronized int getWg26Status(long wg26);

	/**
	 * Get the status of proximity sensor
	 * 
	 */
	public native static synchronized int getPriximitySensorStatus();

}
