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
        // Only STATE_CONNECTED is scored. Any other state returns 0 before RSSI is read, and the
        // score field keeps its earlier value.
        if (wifiState != WifiAdapter.STATE_CONNECTED) {
            return WifiAdapter.SCORE_LEVEL_ZERO;
        }

        // 2.4 GHz connections always score 0
        boolean is24Band = WifiChannels.is24GhzFrequency(this.wifiAdapter.getFrequency());
        if (is24Band) {
            return WifiAdapter.SCORE_LEVEL_ZERO;
        }

        int rss = this.wifiAdapter.getRssi();
        if (rss < -77) {
            return WifiAdapter.SCORE_LEVEL_ZERO;
        }

        if (rss < -70) {
            score = WifiAdapter.SCORE_LEVEL_TWO;
        } else if (rss < -57) {
            score = WifiAdapter.SCORE_LEVEL_FOUR;
        } else {
            score = WifiAdapter.SCORE_LEVEL_FIVE;
        }

        int linkSpeedMbps = this.wifiAdapter.getLinkSpeed();
        // A link at or below 300 Mbps loses 3 points. For example, -60 dBm at 300 Mbps gives 4 - 3
        // = 1.
        if (linkSpeedMbps <= 300) {
            score -= 3;
        }

        score = Math.max(WifiAdapter.SCORE_LEVEL_ZERO, score);
        return score;
    }
}
