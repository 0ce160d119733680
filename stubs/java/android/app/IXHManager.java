// Stand-in for the XH vendor firmware service ("XH_service") and its binder interface: GPIOs, LCD, bars, power and Ethernet kept as xh_* files in the stand-in device folder.
package android.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import stubs.DeviceFolder;

public interface IXHManager extends IInterface {

    void XHServiceInit() throws RemoteException;

    void XHShutDown() throws RemoteException;

    void XHSetPowerOffOnTime(String offTime, String onTime, boolean enable) throws RemoteException;

    void XHWatchDogEnable(boolean enable) throws RemoteException;

    void XHWatchDogFeed() throws RemoteException;

    void XHReboot() throws RemoteException;

    void XHSleepOrResume(boolean enable) throws RemoteException;

    void XHOpenOrCloseLCD(boolean enable) throws RemoteException;

    void XHInstallOnBackground(String filepath, String pkgname) throws RemoteException;

    int XHReadGpioValue(int gpio) throws RemoteException;

    void XHSetGpioValue(int gpio, int value) throws RemoteException;

    void XHShowOrHideStatusBar(boolean enable) throws RemoteException;

    void XHAudioOpenOrClose(boolean enable, int value) throws RemoteException;

    void XHEthernetStaticIp(String ipAddr, String netMask, String gateway, String dns1, String dns2) throws RemoteException;

    void XHEthernetDhcpIp() throws RemoteException;

    void XHEthernetEnable(boolean enable) throws RemoteException;

    boolean XHEthernetState() throws RemoteException;

    abstract class Stub extends Binder implements IXHManager {

        /** The service behind the binder; without the vendor firmware, the device-folder service. */
        public static IXHManager asInterface(IBinder obj) {
            // Any other binder, null included, gives a new device-folder service here, whereas
            // AIDL-generated asInterface returns null for a null binder and a proxy for any other.
            if (obj instanceof IXHManager) {
                return (IXHManager) obj;
            }
            return new DeviceService();
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    final class DeviceService extends Stub {

        private static void put(String name, String value) {
            DeviceFolder.write(name, value);
        }

        private static String flag(boolean b) {
            return b ? "1" : "0";
        }

        public void XHServiceInit() {
            put("xh_service", "1");
        }

        public void XHShutDown() {
            put("xh_power", "shutdown");
        }

        public void XHSetPowerOffOnTime(String offTime, String onTime, boolean enable) {
            put("xh_power_time", offTime + " " + onTime + " " + flag(enable));
        }

        public void XHWatchDogEnable(boolean enable) {
            put("xh_watchdog", flag(enable));
        }

        public void XHWatchDogFeed() {
            put("xh_watchdog_feed", String.valueOf(System.currentTimeMillis()));
        }

        public void XHReboot() {
            put("xh_power", "reboot");
        }

        public void XHSleepOrResume(boolean enable) {
            put("xh_sleep", flag(enable));
        }

        public void XHOpenOrCloseLCD(boolean enable) {
            put("xh_lcd", flag(enable));
        }

        public void XHInstallOnBackground(String filepath, String pkgname) {
            put("xh_install", filepath + " " + pkgname);
        }

        public int XHReadGpioValue(int gpio) {
            String v = DeviceFolder.read("xh_gpio" + gpio);
            return v == null || v.isEmpty() ? 0 : Integer.parseInt(v);
        }

        public void XHSetGpioValue(int gpio, int value) {
            put("xh_gpio" + gpio, String.valueOf(value));
        }

        public void XHShowOrHideStatusBar(boolean enable) {
            put("xh_statusbar", flag(enable));
        }

        public void XHAudioOpenOrClose(boolean enable, int value) {
            put("xh_audio", flag(enable) + " " + value);
        }

        public void XHEthernetStaticIp(String ipAddr, String netMask, String gateway, String dns1, String dns2) {
            put("xh_ethernet_ip", ipAddr + " " + netMask + " " + gateway + " " + dns1 + " " + dns2);
        }

        public void XHEthernetDhcpIp() {
            put("xh_ethernet_ip", "dhcp");
        }

        public void XHEthernetEnable(boolean enable) {
            put("xh_ethernet", flag(enable));
        }

        public boolean XHEthernetState() {
            return "1".equals(DeviceFolder.read("xh_ethernet"));
        }
    }
}
