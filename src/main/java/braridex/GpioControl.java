/*
 * Loads the native gpio_control library, opens a device path through it in the constructor, and
 * maps integer levels onto native calls that drive two GPIO lines high or low and read back one
 * status value.
 */
package braridex;

import java.io.File;
import java.io.IOException;

public class GpioControl {

	private static native int open(String path);

	private static native void setGpio1High();

	private static native void setGpio1Low();

	private static native void setGpio2High();

	private static native void setGpio2Low();

	private static native int readStatus();

	int dev_fd;

	static {
		System.loadLibrary("gpio_control");
	}

	public GpioControl(File device) throws SecurityException, IOException {
		/* Opening device */
		dev_fd = open(device.getAbsolutePath());
		// The native open reports failure as -1, which becomes an IOException with no message; any
		// other value is kept as the descriptor.
		if (dev_fd == -1) {
			throw new IOException();
		}
	}

	/**
	 * 0:低电平 1:高电平
	 */
	public void setGpio1Status(int status) {
		// Only 0 drives the line low; any other value, such as 2 or -1, drives it high.
		if (status == 0) {
			setGpio1Low();
		} else {
			setGpio1High();
		}
	}
	
	/**
	 * 0:低电平 1:高电平
	 */
	public void setGpio2Status(int status) {
		if (status == 0) {
			setGpio2Low();
		} else {
			setGpio2High();
		}
	}
	
	/**
	 * 读取GPIO状态
	 */
	public int getGpioStatus() {
	    int ret = readStatus();
		return ret;
	}
}
