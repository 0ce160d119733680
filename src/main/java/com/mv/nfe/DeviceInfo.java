package com.mv.nfe;

/**
 * The licensor's device information file, made by native code in {@link Licensor#getInfo()}.
 */
public final class DeviceInfo {
    private final String infoPath;
    private final String md5;

    public DeviceInfo(String infoPath, String md5) {
        this.infoPath = infoPath;
        this.md5 = md5;
    }

    public String getInfoPath() {
        return infoPath;
    }

    public String getMd5() {
        return md5;
    }
}
