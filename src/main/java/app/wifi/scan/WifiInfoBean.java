/*
 * Captures a snapshot of the current Wi-Fi connection from WifiManager. The constructor calls
 * refresh, which reads BSSID, SSID, frequency, RSSI and link speed and derives the channel number
 * from the frequency. It also fetches the Wi-Fi generation and txBadRate reflectively. refresh
 * returns this, so a caller can re-read the connection and chain calls.
 */
package app.wifi.scan;

import app.wifi.channel.WifiChannels;

import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.lang.reflect.Field;

public class WifiInfoBean {

    public final WifiManager wifiManager;
    public  String bssid;
    public String ssid;

    public int rssi;
    public int linkSpeed;
    public int channel;
    public int frequency;
    public double txBadRate;
    public Integer wifiGeneration;

    public WifiInfoBean(WifiManager wifiManager) {
        this.wifiManager = wifiManager;
        refresh();
    }

    public WifiInfoBean refresh() {
        WifiInfo connectionInfo = this.wifiManager.getConnectionInfo();
        Log.d("WifiInfoBean", "get WifiInfo:" + connectionInfo);
        this.bssid = connectionInfo.getBSSID();
        this.ssid = connectionInfo.getSSID();
        this.frequency = connectionInfo.getFrequency();
        this.rssi = connectionInfo.getRssi();

        // 2484 is tested before the 2.4 GHz range that contains it, since the formula would give
        // (2484 - 2412) / 5 + 1 = 15.
        if (this.frequency == 2484) {
            // Tricky case for 802.11b/g
            this.channel = 14;
        } else if (WifiChannels.is24GhzFrequency(this.frequency)) {
            // Rest of 2.4 GHz channel
            this.channel = (this.frequency - 2412) / 5 + 1;
        } else if (this.frequency >= 5160 && this.frequency <= 5865) {
            // Inverse of channelToFrequency for 5 GHz: 5180 gives 20 / 5 + 32 = 36, and 5865 gives
            // 173.
            this.channel = (this.frequency - 5160) / 5 + 32;
        } else if (this.frequency >= 5955 && this.frequency <= 7115) {
            // 6 GHz channel numbers restart at 1 on 5955. For example, 5975 gives 5.
            this.channel = (this.frequency - 5955) / 5 + 1;
        } else {
            // Just assign invalid channel
            this.channel = -1;
        }

        this.linkSpeed = connectionInfo.getLinkSpeed();
        // Stays null when the reflective call fails.
        this.wifiGeneration = (Integer) WifiChannels.invokeMethod(connectionInfo, "getWifiGeneration", null, null);

        Object value = null;
        try {
            Field usingField = connectionInfo.getClass().getDeclaredField("txBadRate");
            usingField.setAccessible(true);
            value = usingField.get(connectionInfo);
        } catch (Throwable throwable) {
            Log.e("ReflectUtil", "acquireField error!" + connectionInfo.getClass().getName() + ".txBadRate", throwable);
        }
        // A missing or unreadable field leaves value null, so txBadRate falls back to 0.
        this.txBadRate = value != null ? (Double) value : 0;
        return this;
    }

    @Override
    public String toString() {
        // wifiGeneration is not printed, and txBadRate is labeled mLostTxPacketsPerSecond.
        return "mBssid=" + this.bssid +
                ", mSsid=" + this.ssid +
                ", mFrequency=" + this.frequency +
                ", mRss=" + this.rssi +
                ", mChannel=" + this.channel +
                ", mLinkSpeed=" + this.linkSpeed +
                ", mLostTxPacketsPerSecond=" + this.txBadRate;
    }
}
