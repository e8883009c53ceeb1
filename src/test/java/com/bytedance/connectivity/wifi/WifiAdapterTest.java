/*
 * Robolectric tests for WifiAdapter against a shadowed WifiManager. headsetOnWifi sets up the
 * connection info, the scan results and sticky state broadcasts before an adapter is built. The
 * tests then check the values the adapter derives, such as channel, bandwidth, channel sharing and
 * score. They also check that scan and RSSI broadcasts reach a registered WifiChangeListener until
 * release. Because the state broadcasts are sticky, an adapter registered after them still
 * receives them.
 */
package com.bytedance.connectivity.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import app.wifi.channel.WifiChannels;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WifiAdapterTest {

    /**
     * The headset's part: Wi-Fi on and connected to ssid on freq (MHz), with a scan that finds it
     * and a weaker 5 GHz neighbour on the same channel. The state broadcasts are sticky, as on a device.
     */
    public static void headsetOnWifi(Application app, String ssid, int freq, int linkSpeed, int rssi) {
        WifiManager wifi = app.getSystemService(WifiManager.class);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID("02:00:00:00:00:01");
        shadowOf(info).setFrequency(freq);
        shadowOf(info).setLinkSpeed(linkSpeed);
        shadowOf(info).setRssi(rssi);
        // The adapter's connection queries see this info, and its BSSID matches the scan result
        // for the joined network.
        shadowOf(wifi).setConnectionInfo(info);
        ScanResult own = ShadowScanResult.newInstance(ssid, "02:00:00:00:00:01", "[WPA2]", rssi, freq);
        // The neighbour is 10 dB weaker on the same frequency, so both networks count on one
        // channel.
        ScanResult neighbour = ShadowScanResult.newInstance("Neighbour", "02:00:00:00:00:02", "[WPA2]", rssi - 10, freq);
        shadowOf(wifi).setScanResults(new ArrayList<>(List.of(neighbour, own)));
        // Sticky, so a receiver registered after this call still gets the enabled state.
        app.sendStickyBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        app.sendStickyBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, 1, 0, true, NetworkInfo.State.CONNECTED)));
    }

    @Test
    public void connectedWifiAnswersAndEachBroadcastReachesItsListener() {
        Application app = RuntimeEnvironment.getApplication();
        // 5180 MHz is 5 GHz channel 36, with an 866 Mbps link at -50 dBm.
        headsetOnWifi(app, "PC-Link", 5180, 866, -50);
        WifiAdapter adapter = new WifiAdapter(app);
        List<String> events = new ArrayList<>();
        adapter.registerWifiChangeListener(new WifiChangeListener() {
            public void onWifiStateChanged(int wifiState) { events.add("state " + wifiState); }
            public void onWifiInfoChanged(boolean isActive) { events.add("info"); }
            public void onScanInfoChanged(List<ScanResult> scanResults) {
                events.add("scan " + scanResults.get(0).SSID + " " + scanResults.size());
            }
            public void onWifiScoredChanged(int score) { events.add("score " + score); }
        });
        // Lets the adapter's receivers handle the sticky broadcasts before anything is queried.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(WifiAdapter.STATE_CONNECTED, adapter.getWifiState());
        assertEquals(36, adapter.getChannel());
        assertEquals(5180, adapter.getFrequency());
        assertEquals(866, adapter.getLinkSpeed());
        assertEquals(20, adapter.getBandwidth());
        assertEquals("both networks share the channel", 2, adapter.getCurrentChannelUsedCount());
        // A -50 dBm link scores 5; after the RSSI drops to -72 the score becomes 2.
        assertEquals(5, adapter.getWifiScore());

        WifiManager wifi = app.getSystemService(WifiManager.class);
        // Triggers onScanInfoChanged with both networks, the joined one first.
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // Lowering the RSSI before the RSSI broadcasts is what changes the score.
        shadowOf(wifi.getConnectionInfo()).setRssi(-72);
        app.sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION));
        // Two RSSI broadcasts at the same level add only one info event and one score event.
        app.sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("scan PC-Link 2", "info", "score 2"), events);

        // After release, a further scan broadcast adds no event and the count stays 3.
        adapter.release();
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("a released adapter hears nothing", 3, events.size());
    }

    @Test
    public void sixGhzChannelsStartAt5955() {
        Application app = RuntimeEnvironment.getApplication();
        // 5975 MHz lies in the 6 GHz band.
        headsetOnWifi(app, "PC-Link", 5975, 1200, -50);
        WifiAdapter adapter = new WifiAdapter(app);
        shadowOf(Looper.getMainLooper()).idle();
        // 6 GHz channel n sits at 5950 + 5n MHz, so channel 1 is 5955 and 5975 gives (5975 − 5950)
        // / 5 = 5.
        assertEquals(5, adapter.getChannel());
        assertEquals(5975, WifiChannels.channelToFrequency(5, WifiAdapter.WIFI_BAND_6_GHZ));
        // Channel 233 gives 5950 + 5 × 233 = 7115.
        assertEquals(7115, WifiChannels.channelToFrequency(233, WifiAdapter.WIFI_BAND_6_GHZ));
    }
}
