/*
 * Loads weigan_api and exposes native static reads of 26-bit and 34-bit input, each with a wait
 * time.
 */
package zenmeren;

public class WeiganControl {
	
	static {
		System.loadLibrary("weigan_api");
	}

	/**
	 * 读26位韦根
	 */
	public native static int getWg26Status(long waitTime);

	/**
	 * 读34位韦根
	 */
	public native static int getWg34Status(long waitTime);
}
