package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the VR runtime's time-warp API (not rebuilt here): it keeps the mode it is given.
 */
public class AvrAPI {
    public static boolean vrMode;

    public static void initAtw(Activity activity, int flags) {
        Log.d("AvrAPI", "initAtw " + flags);
    }

    public static void setVrMode(Activity activity, boolean enabled) {
        Log.d("AvrAPI", "setVrMode " + enabled);
        vrMode = enabled;
    }
}
