/*
 * Built by getBatteryInfo from this device's own battery.
 */
package com.pvr.pvrservice;

/** Stand-in: the headset's battery (see PvrServiceManager). */
public class BatteryInfo {
    /** percent */
    public final int level;
    /** BatteryManager.BATTERY_STATUS_* */
    public final int status;

    public BatteryInfo(int level, int status) {
        this.level = level;
        this.status = status;
    }

    @Override
    public String toString() {
        return "BatteryInfo{level=" + level + ", status=" + status + "}";
    }
}
