/*
 * Converts Wi-Fi channel numbers to center frequencies in MHz for the 2.4, 5 and 6 GHz bands and
 * tests for the 2.4 GHz range. It also offers a reflective no-argument method call and
 * debug-logging helpers that use the fixed tag ConnectivityPlugin.
 */
package app.wifi.channel;

import android.util.Log;

import com.bytedance.connectivity.wifi.WifiAdapter;

import java.lang.reflect.Method;

public class WifiChannels {

    /**
     * The range is inclusive at both ends, so 2484 (channel 14) counts as 2.4 GHz.
     */
    public static boolean is24GhzFrequency(int frequency) {
        return 2412 <= frequency && frequency <= 2484;
    }

    /**
     * Convert channel to frequency (MHz).
     *
     * @param wifiBand 1 for 2.4 GHz, 2 for 5 GHz, 8 for 6 GHz
     * @return frequency (MHz), or -1 if no match
     */
    public static int channelToFrequency(int freqChannel, int wifiBand) {
        switch (wifiBand) {
            case WifiAdapter.WIFI_BAND_24_GHZ:
                // Channel 14 sits 12 MHz above channel 13 rather than 5, so the linear formula
                // would give 2477 instead of 2484.
                if (freqChannel == 14) {
                    return 2484;
                } else if (freqChannel >= 1 && freqChannel <= 14) {
                    return 2412 + (freqChannel - 1) * 5;
                }
                return -1;
            case WifiAdapter.WIFI_BAND_5_GHZ:
                if (freqChannel >= 32 && freqChannel <= 173) {
                    // For example, channel 36 gives 5160 + 4 * 5 = 5180.
                    return 5160 + (freqChannel - 32) * 5;
                }
                return -1;
            case WifiAdapter.WIFI_BAND_6_GHZ:
                if (freqChannel >= 1 && freqChannel <= 233) {
                    // For example, channel 5 gives 5955 + 4 * 5 = 5975.
                    return 5955 + (freqChannel - 1) * 5;
                }
                return -1;
            default:
                return -1;
        }
    }

    /**
     * Looks up a method with no parameters declared directly on the runtime class of obj, makes it
     * accessible and invokes it; any failure is logged under ReflectUtil and null is returned.
     */
    public static Object invokeMethod(Object obj, String methodName, Class[] paramsType, Object[] params) {
        try {
            Method method = obj.getClass().getDeclaredMethod(methodName);
            method.setAccessible(true);
            if (method.getReturnType() != Void.class) {
                return method.invoke(obj);
            }
        } catch (Throwable throwable) {
            Log.e("ReflectUtil", "invokeMethod error!" + obj.getClass().getName() + "." + methodName, throwable);
        }
        return null;
    }

    public static boolean isDebugLoggable(int level) {
        return Log.isLoggable("ConnectivityPlugin", level);
    }

    public static void logTagged(String tag, String msg) {
        Log.d("ConnectivityPlugin", "[" + tag + "] " + msg);
    }


}
