package com.pvr.pvrservice;

/** Stand-in: the headset service's versions (see PvrServiceManager). */
public class VersionInfo {
    public final String serviceVersion;
    public final String systemVersion;

    public VersionInfo(String serviceVersion, String systemVersion) {
        this.serviceVersion = serviceVersion;
        this.systemVersion = systemVersion;
    }

    @Override
    public String toString() {
        return "VersionInfo{service=" + serviceVersion + ", system=" + systemVersion + "}";
    }
}
