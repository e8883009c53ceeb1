package app.wifi.core.scan;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * The scan result of the connected network, and how many networks of the last scan share its
 * primary and secondary channels.
 */
public class ScanResultBean {
    private final WifiManager wifiManager;
    /**
     * ScanResult.CHANNEL_WIDTH_* of the connected network: 0 is 20 MHz, 1 is 40, 2 is 80, 3 is 160.
     */
    public int channelWidth;
    /**
     * false only for an 80+80 MHz network, whose channel has two segments.
     */
    public boolean singleBand = true;
    public int primaryCount;
    public int secondaryCount;

    public ScanResultBean(WifiManager wifiManager) {
        this.wifiManager = wifiManager;
        refresh();
    }

    public void refresh() {
        List<ScanResult> results = wifiManager.getScanResults();
        WifiInfo info = wifiManager.getConnectionInfo();
        ScanResult connected = null;
        if (results != null && info != null && info.getBSSID() != null) {
            for (ScanResult result : results) {
                if (info.getBSSID().equalsIgnoreCase(result.BSSID)) {
                    connected = result;
                    break;
                }
            }
        }
        primaryCount = 0;
        secondaryCount = 0;
        if (connected == null) {
            channelWidth = 0;
            singleBand = true;
            return;
        }
        channelWidth = connected.channelWidth;
        singleBand = connected.channelWidth != ScanResult.CHANNEL_WIDTH_80MHZ_PLUS_MHZ;
        int secondary = singleBand ? connected.centerFreq0 : connected.centerFreq1;
        for (ScanResult result : results) {
            if (result.frequency == connected.frequency) {
                primaryCount++;
            }
            if (secondary != 0 && (result.centerFreq0 == secondary || result.centerFreq1 == secondary)) {
                secondaryCount++;
            }
        }
        if (secondary == 0) {
            secondaryCount = primaryCount;
        }
    }
}
