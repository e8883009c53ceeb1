/*
 * getLensInfo fixes the fov at 101.
 */
package com.pvr.pvrservice;

/** Stand-in: the headset's lens data (see PvrServiceManager). */
public class LensParameters {
    public final float fov;
    public final float ipd;

    public LensParameters(float fov, float ipd) {
        this.fov = fov;
        this.ipd = ipd;
    }

    @Override
    public String toString() {
        return "LensParameters{fov=" + fov + ", ipd=" + ipd + "}";
    }
}
