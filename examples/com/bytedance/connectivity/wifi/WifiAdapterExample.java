/*
 * A single Robolectric test connects the application to a 5 GHz network through
 * WifiAdapterTest.headsetOnWifi, builds a WifiAdapter on it and registers a listener that prints
 * every callback. After idling, it prints the adapter's getters, then sends scan-results, RSSI and
 * Wi-Fi-state broadcasts in turn, idling after each so the adapter's receivers and the listener
 * run before the next one. The last line re-reads state and frequency after the disabling
 * broadcast.
 */
package com.bytedance.connectivity.wifi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The Wi-Fi info library as a caller uses it (README): a WifiAdapter on a headset connected to a
 * 5 GHz network; prints its getters, then each listener as the matching broadcast arrives.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiAdapterExample {
    @Test
    public void run() {
        Application app = RuntimeEnvironment.getApplication();
        // 5180 MHz is channel 36 in the 802.11 5 GHz plan, a value to compare with getChannel() in
        // the printout.
        WifiAdapterTest.headsetOnWifi(app, "PC-Link", 5180, 866, -50);
        WifiAdapter adapter = new WifiAdapter(app);
        adapter.registerWifiChangeListener(new WifiChangeListener() {
            public void onWifiStateChanged(int wifiState) {
                System.out.println("listener: onWifiStateChanged " + wifiState);
            }

            public void onWifiInfoChanged(boolean isActive) {
                // Reads the adapter from inside the callback, so the printed RSSI is whatever the
                // adapter holds when the callback runs.
                System.out.println("listener: onWifiInfoChanged " + isActive + ", rssi now " + adapter.getRssi());
            }

            public void onScanInfoChanged(List<ScanResult> scanResults) {
                StringBuilder found = new StringBuilder();
                // Builds " SSID(level)" per result; an empty list prints only the label.
                scanResults.forEach(result -> found.append(' ').append(result.SSID).append('(').append(result.level).append(')'));
                System.out.println("listener: onScanInfoChanged" + found);
            }

            public void onWifiScoredChanged(int score) {
                System.out.println("listener: onWifiScoredChanged " + score);
            }
        });
        // Runs anything registration posted before the getters are read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("state " + adapter.getWifiState() + ", ssid " + adapter.getSsid() + ", bssid " + adapter.getBssid()
                + ", frequency " + adapter.getFrequency() + " MHz, channel " + adapter.getChannel()
                + ", link " + adapter.getLinkSpeed() + " Mbps, bandwidth " + adapter.getBandwidth() + " MHz, rssi "
                + adapter.getRssi() + ", score " + adapter.getWifiScore() + ", networks on the channel "
                + adapter.getCurrentChannelUsedCount() + ", lost packets/s " + adapter.getLostPacketsPerSecond());

        WifiManager wifi = app.getSystemService(WifiManager.class);
        System.out.println("android: SCAN_RESULTS_AVAILABLE");
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("android: RSSI_CHANGED (-72 dBm)");
        // Changed on the shadow before the broadcast, and the broadcast is only delivered at the
        // idle, so any receiver re-reading WifiManager sees -72.
        shadowOf(wifi.getConnectionInfo()).setRssi(-72);
        app.sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("android: WIFI_STATE_CHANGED (disabling)");
        // WIFI_STATE_DISABLING is 0 in Android's WifiManager constants, the number
        // onWifiStateChanged would print.
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLING));
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("state " + adapter.getWifiState() + ", frequency " + adapter.getFrequency());
    }
}
