package com.pvr;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the headset's system feature manager (a system service, not rebuilt here): it keeps
 * the value last set for each feature.
 */
public class PvrManager {
    private static PvrManager instance;
    private final Map<Integer, String> features = new HashMap<>();

    public static synchronized PvrManager getInstance(Context context) {
        if (instance == null) {
            instance = new PvrManager();
        }
        return instance;
    }

    public int setSystemFeatures(int feature, String value) {
        Log.d("PvrManager", "setSystemFeatures " + feature + " " + value);
        features.put(feature, value);
        return 0;
    }

    /** The value last set for a feature, or null. */
    public String getSystemFeature(int feature) {
        return features.get(feature);
    }
}
