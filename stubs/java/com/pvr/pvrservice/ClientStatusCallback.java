package com.pvr.pvrservice;

/** Stand-in: the headset service's client status callback (see PvrServiceManager). */
public interface ClientStatusCallback {
    void onClientStatusChanged(int status, int[] data);
}
