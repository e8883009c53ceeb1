package com.brilerel.vrlib;

import android.content.Context;
import android.provider.Settings;

/**
 * The headset's VR settings that the SDK and the controller client read.
 */
public class VrActivity {
    /**
     * Settings key of the headset's handedness: 0 left, 1 right.
     */
    public static final String HANDNESS_KEY = "pvr_handness";
    /**
     * true while the app runs in the headset's secure mode.
     */
    public static boolean secure = false;

    public static int getPvrHandness(Context context) {
        return Settings.System.getInt(context.getContentResolver(), HANDNESS_KEY, 1);
    }
}
