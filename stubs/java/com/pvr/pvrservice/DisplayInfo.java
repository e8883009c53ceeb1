/*
 * Filled by getDisplayInfo from this device's default display.
 */
package com.pvr.pvrservice;

/** Stand-in: the headset's display (see PvrServiceManager). */
public class DisplayInfo {
    public final int width;
    public final int height;
    public final float refreshRate;

    public DisplayInfo(int width, int height, float refreshRate) {
        this.width = width;
        this.height = height;
        this.refreshRate = refreshRate;
    }

    @Override
    public String toString() {
        return "DisplayInfo{" + width + "x" + height + " @" + refreshRate + "Hz}";
    }
}
