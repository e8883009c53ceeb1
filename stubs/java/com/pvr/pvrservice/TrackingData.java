package com.pvr.pvrservice;

import java.util.Arrays;

/** Stand-in: the head pose the headset service reports (see PvrServiceManager). */
public class TrackingData {
    /** x, y, z, w */
    public final float[] orientation;
    /** x, y, z in metres */
    public final float[] position;
    public final long timestamp;

    public TrackingData(float[] orientation, float[] position, long timestamp) {
        this.orientation = orientation;
        this.position = position;
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        return "TrackingData{" + Arrays.toString(orientation) + " " + Arrays.toString(position) + " @" + timestamp + "}";
    }
}
