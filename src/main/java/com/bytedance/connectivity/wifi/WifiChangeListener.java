package com.bytedance.connectivity.wifi;

import android.net.wifi.ScanResult;

import java.util.List;

/**
 * Callbacks come from WifiAdapter's receiver on the main thread. onWifiInfoChanged is only ever
 * passed true.
 */
public interface WifiChangeListener {
    /**
     * On current Wi-Fi state changed
     */
    void onWifiStateChanged(int wifiState);

    /**
     * On current Wi-Fi info changed
     */
    void onWifiInfoChanged(boolean isActive);

    /**
     * On Wi-Fi scan results changed
     */
    void onScanInfoChanged(List<ScanResult> scanResults);

    /**
     * On current Wi-Fi score changed
     */
    void onWifiScoredChanged(int score);
}
