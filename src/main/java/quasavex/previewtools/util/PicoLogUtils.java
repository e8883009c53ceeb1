package quasavex.previewtools.util;

import android.util.Log;

/**
 * The app's logging helper: every message goes out under one tag.
 */
public class PicoLogUtils {
    private static final String TAG = "PicoStream";

    public static void v(String msg) {
        Log.v(TAG, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
