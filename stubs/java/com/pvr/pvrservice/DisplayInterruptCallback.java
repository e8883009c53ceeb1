package com.pvr.pvrservice;

/** Stand-in: the headset service's display interrupt (vsync) callback (see PvrServiceManager). */
public interface DisplayInterruptCallback {
    void onDisplayInterrupt(long displayTime);
}
