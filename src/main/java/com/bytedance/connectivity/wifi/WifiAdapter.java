/*
 * Tracks Wi-Fi on/off and connection state, the current connection's details, nearby channel usage
 * and a connection score, and pushes changes to registered WifiChangeListener objects. A broadcast
 * receiver registered in the constructor writes the shared state holder, refreshes the beans and
 * calls the private dispatch methods; public getters read the same beans and mostly answer only
 * while the state is STATE_CONNECTED. State and network broadcasts dispatch state, then connection
 * info, then score. Scan broadcasts dispatch a filtered, sorted 5 GHz result list, and RSSI
 * broadcasts dispatch info and score only. Call release when finished so the receiver is
 * unregistered.
 */
package com.bytedance.connectivity.wifi;

import app.wifi.channel.WifiChannels;
import app.wifi.scan.ChannelScanner;
import app.wifi.scan.CounterHolder;
import app.wifi.core.scan.ScanResultBean;
import app.wifi.scan.WifiInfoBean;
import app.wifi.signal.WifiSignalScorer;
import app.wifi.sort.ScanLevelComparator;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * @brief the entity class of Wifi, which includes all info of Wifi
 */
public final class WifiAdapter {

    /**
     * Sentinel that the int getters return when the state is not STATE_CONNECTED; getBandwidth
     * returns the same -1 as a literal.
     */
    public static final int INT_ERROR = -1;

    public static final int SCORE_LEVEL_ZERO = 0;
    public static final int SCORE_LEVEL_ONE = 1;
    public static final int SCORE_LEVEL_TWO = 2;
    public static final int SCORE_LEVEL_THREE = 3;
    public static final int SCORE_LEVEL_FOUR = 4;
    public static final int SCORE_LEVEL_FIVE = 5;

    private static final String TAG = "WifiAdapter";

    public static final int WIFI_BAND_24_GHZ = 1;
    public static final int WIFI_BAND_5_GHZ = 2;
    public static final int WIFI_BAND_6_GHZ = 8;

    /* WiFi is turning off */
    public static final int STATE_TURNING_OFF = 0;
    /* WiFi is off */
    public static final int STATE_OFF = 1;
    /* WiFi is turning on */
    public static final int STATE_TURNING_ON = 2;
    /* WiFi is on */
    public static final int STATE_ON = 3;
    /* WiFi is connecting */
    public static final int STATE_CONNECTING = 4;
    /* WiFi is connected */
    public static final int STATE_CONNECTED = 5;
    /* WiFi is disconnecting */
    public static final int STATE_DISCONNECTING = 6;
    /* WiFi is disconnected */
    public static final int STATE_DISCONNECTED = 7;

    private Context mContext;
    private final WifiManager mManagerService;
    /**
     * Holds a STATE_* code; STATE_TURNING_OFF through STATE_ON share their numbers 0 to 3 with
     * WifiManager's WIFI_STATE_* codes, which lets the receiver store those codes without mapping.
     */
    private CounterHolder mWifiState;
    private ChannelScanner mChannelsEnvironment;

    /**
     * Latest connection snapshot that differed from its predecessor; getters read it, and the link
     * speed, loss rate and RSSI getters refresh it in place.
     */
    private WifiInfoBean mLastWifiInfoBean;
    private ScanResultBean mScanResultBean;

    private WifiSignalScorer mWifiScoreCard;

    /**
     * Plain list, so registering one listener twice makes it receive every event twice.
     */
    private List<WifiChangeListener> mWifiChangeListener = new ArrayList<>();

    /**
     * Last score sent to listeners; a new score is dispatched only when it differs from this.
     */
    private int mLastScore;

    private final IntentFilter mIntentFilter;

    private final BroadcastReceiver mReceiver =
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();

                    // WifiManager codes 0 to 3 are stored; WIFI_STATE_UNKNOWN and any other code
                    // are only logged, yet control still reaches the dispatch below with the
                    // previous state.
                    if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
                        int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                                WifiManager.WIFI_STATE_UNKNOWN);
                        switch (wifiState) {
                            case STATE_TURNING_OFF:
                            case STATE_OFF:
                            case STATE_TURNING_ON:
                            case STATE_ON:
                                mWifiState.value.set(wifiState);
                                break;
                            default:
                                Log.e("WifiState", "Set an invalid value for wifi state!");
                                break;
                        }
                    } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                        NetworkInfo networkInfo =
                                intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                        // Detailed states outside these four, such as AUTHENTICATING or
                        // OBTAINING_IPADDR, are logged and leave the state unchanged, but the
                        // current state is still dispatched.
                        switch (networkInfo.getDetailedState()) {
                            case CONNECTING:
                                mWifiState.value.set(STATE_CONNECTING);
                                break;
                            case CONNECTED:
                                mWifiState.value.set(STATE_CONNECTED);
                                break;
                            case DISCONNECTING:
                                mWifiState.value.set(STATE_DISCONNECTING);
                                break;
                            case DISCONNECTED:
                                mWifiState.value.set(STATE_DISCONNECTED);
                                break;
                            default:
                                Log.e("WifiState", "Set an invalid value for wifi connect state!");
                                break;
                        }
                    } else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
                        // Channel counts and the scan bean are refreshed before dispatch so
                        // listeners calling getCenterChannelUsedNum or getCurrentChannelUsedCount
                        // from onScanInfoChanged see the new scan.
                        mChannelsEnvironment.scanChannels();
                        mScanResultBean.refresh();

                        dispatchWifiScanResultChange(mManagerService.getScanResults());
                        return;
                    } else if (WifiManager.RSSI_CHANGED_ACTION.equals(action)) {
                        updateAndDispatchWifiInfo();
                        updateAndDispatchScore();
                        return;
                    } else {
                        return;
                    }

                    // Reached only by the state and network actions, so each such broadcast
                    // dispatches the state even if it did not change, followed by info and score.
                    dispatchWifiStateChange(mWifiState.value.get());

                    updateAndDispatchWifiInfo();
                    updateAndDispatchScore();
                }
            };

    /**
     * Get the channel bandwidth of current Wi-Fi connect
     */
    public int getBandwidth() {
        // Width grows by powers of two from 20: channelWidth 0 gives 20, 1 gives 40, 2 gives 80.
        return getWifiState() != STATE_CONNECTED ? -1
                : (int) (Math.pow(2.0, mScanResultBean.channelWidth) * 20.0);
    }

    /**
     * Get the BSSID (MAC address) of the current Wi-Fi connect
     */
    public String getBssid() {
        // The held bean can keep values from an earlier connection, so the state check rather than
        // the bean decides between null and a value.
        if (getWifiState() != STATE_CONNECTED) {
            return null;
        } else {
            return mLastWifiInfoBean.bssid;
        }
    }

    /**
     * Get the channel of the current connection
     */
    public int getChannel() {
        if (getWifiState() != STATE_CONNECTED) {
            return INT_ERROR;
        } else {
            return mLastWifiInfoBean.channel;
        }
    }

    /**
     * Get the frequency of the current connection
     */
    public int getFrequency() {
        if (getWifiState() != STATE_CONNECTED) {
            return INT_ERROR;
        } else {
            return mLastWifiInfoBean.frequency;
        }
    }

    /**
     * Get the link speed of current Wi-Fi connect
     */
    public int getLinkSpeed() {
        if (getWifiState() != STATE_CONNECTED) {
            return INT_ERROR;
        } else {
            // Refreshing first makes the reading current rather than the one from the last
            // broadcast.
            mLastWifiInfoBean.refresh();
            return mLastWifiInfoBean.linkSpeed;
        }
    }

    /**
     * Get the packet loss rate of current Wi-Fi connect
     */
    public double getLostPacketsPerSecond() {
        if (getWifiState() != STATE_CONNECTED) {
            return -1.00;
        } else {
            mLastWifiInfoBean.refresh();
            return mLastWifiInfoBean.txBadRate;
        }
    }

    /**
     * Get RSSI of the current Wi-Fi connect
     */
    public int getRssi() {
        if (getWifiState() != STATE_CONNECTED) {
            return INT_ERROR;
        } else {
            mLastWifiInfoBean.refresh();
            return mLastWifiInfoBean.rssi;
        }
    }

    /**
     * Get the SSID (networkName) of the current Wi-Fi connect
     */
    public String getSsid() {
        if (getWifiState() != STATE_CONNECTED) {
            return null;
        } else {
            return mLastWifiInfoBean.ssid;
        }
    }

    /**
     * Get the score of current Wi-Fi connect
     */
    public int getWifiScore() {
        // Recomputes without touching mLastScore or notifying listeners, so a later RSSI or state
        // broadcast can still dispatch this same score.
        mWifiScoreCard.computeScore();
        return mWifiScoreCard.score;
    }

    /**
     * Get the 802.11 standard of current Wi-Fi connect
     */
    public int getWifiStandard() {
        // Unlike the other connection getters, this one reads the held bean whatever the state is.
        return mLastWifiInfoBean.wifiGeneration;
    }

    /**
     * Get the overlapping AP number of current Wi-Fi connect
     */
    public int getCurrentChannelUsedCount() {
        if (getWifiState() != STATE_CONNECTED) {
            return INT_ERROR;
        } else {
            // Example: singleBand false with primaryCount 5 returns 5; singleBand true with
            // primaryCount 5 and secondaryCount 3 returns 3.
            return (!mScanResultBean.singleBand) ? mScanResultBean.primaryCount
                    : Math.min(mScanResultBean.primaryCount, mScanResultBean.secondaryCount);
        }
    }

    /**
     * Get the number of APs using the given channel as center channel
     */
    public int getCenterChannelUsedNum(int centerChannel, int band) {
        // Channel counts are keyed by frequency, so the channel is converted with its band first;
        // a frequency with no entry reports 0.
        int centerFreq = WifiChannels.channelToFrequency(centerChannel, band);
        ChannelScanner.ChannelCount channelCount =
                mChannelsEnvironment.channelCounts.get(centerFreq);
        // Returns the overlap field of the entry.
        return channelCount != null ? channelCount.overlap : 0;
    }

    /**
     * Get the number of APs overlapping the given channel
     */
    public int getChannelOverlapNum(int currentChannel, int band) {
        int currentFreq = WifiChannels.channelToFrequency(currentChannel, band);
        ChannelScanner.ChannelCount channelCount =
                mChannelsEnvironment.channelCounts.get(currentFreq);
        // Returns the count field of the entry.
        return channelCount != null ? channelCount.count : 0;
    }

    /**
     * @param context with the application
     */
    public WifiAdapter(Context context) {
        mContext = context;
        mManagerService = mContext.getSystemService(WifiManager.class);
        mWifiState = new CounterHolder();
        mLastWifiInfoBean = new WifiInfoBean(mManagerService);
        mChannelsEnvironment = new ChannelScanner(mManagerService);
        mScanResultBean = new ScanResultBean(mManagerService);
        // The scorer receives this adapter after the state holder and beans are built, and its
        // first result seeds mLastScore so later broadcasts notify only on a different score.
        mWifiScoreCard = new WifiSignalScorer(this);

        mLastScore = mWifiScoreCard.computeScore();

        mIntentFilter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
        mIntentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        mIntentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        mIntentFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        // Registration comes after every field the receiver reads has been assigned.
        mContext.registerReceiver(mReceiver, mIntentFilter);

        if (WifiChannels.isDebugLoggable(Log.INFO)) {
            WifiChannels.logTagged(TAG, "wifi country code is : " + getCountryCode());
        }
    }

    private void dispatchWifiInfoChange(boolean isActive) {
        for (WifiChangeListener listener : mWifiChangeListener) {
            listener.onWifiInfoChanged(isActive);
        }
    }

    /**
     * Listeners get a new list rather than the framework's list; example: 5180 MHz at -75 dBm is
     * kept, 5500 MHz at -85 dBm and 2437 MHz at any level are dropped.
     */
    private void dispatchWifiScanResultChange(List<ScanResult> scanResults) {
        List<ScanResult> copies = new ArrayList<>();
        for (ScanResult scan : scanResults) {
            int curFreq = scan.frequency;
            // keep 5 GHz results with a usable signal level
            if (curFreq >= 5160 && curFreq <= 5865 && scan.level >= -80) {
                copies.add(scan);
            }
        }

        copies.sort(new ScanLevelComparator());

        for (WifiChangeListener listener : mWifiChangeListener) {
            listener.onScanInfoChanged(copies);
        }
    }

    private void dispatchWifiScoreChange(int score) {
        for (WifiChangeListener listener : mWifiChangeListener) {
            listener.onWifiScoredChanged(score);
        }
    }

    private void dispatchWifiStateChange(int state) {
        for (WifiChangeListener listener : mWifiChangeListener) {
            listener.onWifiStateChanged(state);
        }
    }

    public String getCountryCode() {
        // Called by name through WifiChannels.invokeMethod with null arguments, and the result is
        // cast to String.
        return (String) WifiChannels.invokeMethod(mManagerService, "getCountryCode", null, null);
    }

    /**
     * Unregisters the broadcast receiver, so a discarded adapter no longer keeps itself and its
     * context registered. Listeners get no further calls.
     */
    public void release() {
        mContext.unregisterReceiver(mReceiver);
    }

    public void registerWifiChangeListener(WifiChangeListener listener) {
        mWifiChangeListener.add(listener);
    }

    public void unregisterWifiChangeListener(WifiChangeListener listener) {
        // List.remove drops only the first occurrence, so a listener registered twice needs two
        // calls to be fully removed.
        if (mWifiChangeListener.contains(listener)) {
            mWifiChangeListener.remove(listener);
        }
    }

    /**
     * Get the state of the current Wi-Fi, one of the WifiAdapter.STATE_* values
     */
    public int getWifiState() {
        return mWifiState.value.get();
    }

    private void updateAndDispatchWifiInfo() {
        // A fresh bean is read on every call and compared against the held one.
        WifiInfoBean wifiInfoBean = new WifiInfoBean(mManagerService);

        WifiChannels.logTagged(TAG, "Update WifiInfoBean:" + wifiInfoBean.toString());
        // True when the fresh read differs from the last dispatched bean in BSSID, SSID,
        // frequency, RSSI, channel, link speed or tx bad rate.
        boolean wifiInfoChanged = mLastWifiInfoBean == null
                || !Objects.equals(wifiInfoBean.bssid, mLastWifiInfoBean.bssid)
                || !Objects.equals(wifiInfoBean.ssid, mLastWifiInfoBean.ssid)
                || wifiInfoBean.frequency != mLastWifiInfoBean.frequency
                || wifiInfoBean.rssi != mLastWifiInfoBean.rssi
                || wifiInfoBean.channel != mLastWifiInfoBean.channel
                || wifiInfoBean.linkSpeed != mLastWifiInfoBean.linkSpeed
                || wifiInfoBean.txBadRate != mLastWifiInfoBean.txBadRate;

        // Listeners are notified before the held bean is replaced, so getters called inside
        // onWifiInfoChanged still return the previous values; the flag passed is always true.
        if (wifiInfoChanged) {
            dispatchWifiInfoChange(true);
            mLastWifiInfoBean = wifiInfoBean;
        }
    }

    private void updateAndDispatchScore() {
        mWifiScoreCard.computeScore();
        // The score is read from the scorer's field after computeScore, not from its return value.
        int tmpScore = mWifiScoreCard.score;
        if (mLastScore != tmpScore) {
            mLastScore = tmpScore;
            dispatchWifiScoreChange(tmpScore);
        }
    }
}
