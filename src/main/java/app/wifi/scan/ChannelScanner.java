/*
 * Tallies how crowded each frequency is from the latest Wi-Fi scan results. The constructor
 * creates the map and runs scanChannels once. Each scan result marks its own or center frequency
 * through markPrimary and nearby frequencies through markOverlap, and both update the shared
 * channelCounts map keyed by MHz. The map is never cleared, so calling scanChannels again adds to
 * the earlier totals.
 */
package app.wifi.scan;

import app.wifi.channel.WifiChannels;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.HashMap;
import java.util.List;

public class ChannelScanner {

    public final WifiManager wifiManager;
    public List<ScanResult> scanResults;
    public HashMap<Integer, ChannelCount> channelCounts;

    public void scanChannels() {
        this.scanResults  = wifiManager.getScanResults();
        for (ScanResult scanResult : this.scanResults) {
            // A 2.4 GHz network marks its frequency plus two 5 MHz steps on each side, so 2437
            // also marks 2427, 2432, 2442 and 2447.
            if (WifiChannels.is24GhzFrequency(scanResult.frequency)) {
                markPrimary(scanResult.frequency);
                markOverlap(scanResult.frequency - 5);
                markOverlap(scanResult.frequency - 10);
                markOverlap(scanResult.frequency + 5);
                markOverlap(scanResult.frequency + 10);
                continue;
            }
            boolean is6G = scanResult.frequency >= 5955 && scanResult.frequency <= 7115;
            // 6 GHz results, using the same 5955 to 7115 range as WifiInfoBean, are not counted.
            if (is6G) {
                continue;
            }
            switch (scanResult.channelWidth) {
                case ScanResult.CHANNEL_WIDTH_20MHZ:
                    markPrimary(scanResult.frequency);
                    markOverlap(scanResult.frequency - 10);
                    markOverlap(scanResult.frequency + 10);
                    break;
                case ScanResult.CHANNEL_WIDTH_40MHZ:
                case ScanResult.CHANNEL_WIDTH_80MHZ:
                case ScanResult.CHANNEL_WIDTH_160MHZ:
                    markPrimary(scanResult.centerFreq0);
                    // Steps 10 MHz across 120 MHz, marking 13 frequencies. The center is among
                    // them, so it ends with count raised by 2 and overlap by 1.
                    for (int overlapFreq = scanResult.centerFreq0 - 60; overlapFreq <= scanResult.centerFreq0 + 60; overlapFreq += 10) {
                        markOverlap(overlapFreq);
                    }
                    break;
                case ScanResult.CHANNEL_WIDTH_80MHZ_PLUS_MHZ:
                    markPrimary(scanResult.centerFreq0);
                    markPrimary(scanResult.centerFreq1);
                    // Each of the two segments marks 17 frequencies, from 80 below to 80 above its
                    // center.
                    for (int overlapFreq = scanResult.centerFreq0 - 80; overlapFreq <= scanResult.centerFreq0 + 80; overlapFreq += 10) {
                        markOverlap(overlapFreq);
                    }
                    for (int overlapFreq = scanResult.centerFreq1 - 80; overlapFreq <= scanResult.centerFreq1 + 80; overlapFreq += 10) {
                        markOverlap(overlapFreq);
                    }
                default:
                    break;
            }
        }
    }

    public ChannelScanner(WifiManager wifiManager) {
        this.wifiManager = wifiManager;
        // Must come before scanChannels, whose mark calls read this map.
        channelCounts = new HashMap<>();
        scanChannels();
    }

    public final void markOverlap(int freq) {
        if (!channelCounts.containsKey(freq)) {
            channelCounts.put(freq, new ChannelCount(1, 0));
        } else {
            ChannelCount channelCount = channelCounts.get(freq);
            if (null != channelCount) {
                channelCount.count += 1;
            }
        }
    }

    /**
     * Unlike markOverlap, this raises both count and overlap, so overlap tallies only primary
     * marks.
     */
    public final void markPrimary(int freq) {
        if (!channelCounts.containsKey(freq)) {
            channelCounts.put(freq, new ChannelCount(1, 1));
        } else {
            ChannelCount channelCount = channelCounts.get(freq);
            channelCount.count  += 1;
            channelCount.overlap  += 1;
        }
    }

    public class ChannelCount {
        public int count = 0;
        public int overlap  = 0;

        public ChannelCount(int count, int overlap) {
            this.count = count;
            this.overlap = overlap;
        }
    }
}
