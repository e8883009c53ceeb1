package app.wifi.signal;

import app.wifi.channel.WifiChannels;

import com.bytedance.connectivity.wifi.WifiAdapter;

/**
 * Using RSSI / frequency and linkSpeed to calculate the score for the current wifi.
 */
public class WifiSignalScorer {
    public WifiAdapter wifiAdapter;
    public int score; // [0, 5]
    public WifiSignalScorer(WifiAdapter wifiAdapter) {
        this.wifiAdapter = wifiAdapter;
    }

    public int computeScore() {
        int wifiState = this.wifiAdapter.getWifiState();
        // Only state 5 is scored. Any other state returns 0 before RSSI is read, and the score
        // field keeps its earlier value.
        if (wifiState != 5) {
            return 0;
        }

        // 2.4 GHz connections always score 0
        boolean is24Band = WifiChannels.is24GhzFrequency(this.wifiAdapter.getFrequency());
        if (is24Band) {
            return 0;
        }

        int rss = this.wifiAdapter.getRssi();
        if (rss < -77) {
            return 0;
        }

        if (rss < -70) {
            score = 2;
        } else if (rss < -57) {
            score = 4;
        } else {
            score = 5;
        }

        int linkSpeedMbps = this.wifiAdapter.getLinkSpeed();
        // A link at or below 300 Mbps loses 3 points. For example, -60 dBm at 300 Mbps gives 4 - 3
        // = 1.
        if (linkSpeedMbps <= 300) {
            score -= 3;
        }

        score = Math.max(0, score);
        return score;
    }
}
