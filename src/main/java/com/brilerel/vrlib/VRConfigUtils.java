package com.brilerel.vrlib;

import android.util.Log;

import java.lang.reflect.Method;

/**
 * The SDK's configuration, read from the headset's system properties: the platform and mode flags,
 * the screen direction and render angle, the single-buffer setting, and the CPU/GPU levels, which
 * are saved and reset while the app is paused and restored when it resumes.
 */
public class VRConfigUtils {
    private static final String TAG = "VRConfigUtils";
    private static final String CPU_LEVEL = "persist.pvr.cpu_level";
    private static final String GPU_LEVEL = "persist.pvr.gpu_level";
    private static String savedCpuLevel;
    private static String savedGpuLevel;

    /** The headset service is reached through its Java client (PvrServiceManager). */
    public static boolean isJavaService() {
        return flag("pvr.service.java", true);
    }

    /** A phone drives a wired headset as its second screen. */
    public static boolean isPhoneHmdMode() {
        return flag("pvr.phone_hmd_mode", false);
    }

    public static boolean isPhoneMode() {
        return flag("pvr.phone_mode", false);
    }

    public static boolean isVR9() {
        return "vr9".equals(get("pvr.platform", ""));
    }

    public static boolean isBrightnessAdjustable() {
        return flag("pvr.brightness_adjustable", false);
    }

    /** In phone-HMD mode, an app started without a headset exits. */
    public static boolean isLaunchAppNoHmd() {
        return flag("pvr.launch_app_no_hmd", false);
    }

    public static boolean isUseRenderAngle() {
        return flag("pvr.use_render_angle", false);
    }

    /** 0..3 for 0, 90, 180 and 270 degrees. */
    public static int getRenderAngle() {
        return intValue("pvr.render_angle", 0);
    }

    /** The screen's mounting direction in degrees. */
    public static int getScreenSetupDirection() {
        return intValue("pvr.screen_direction", 0);
    }

    public static int getSingleBuffer() {
        return intValue("persist.pvr.single_buffer", 0);
    }

    public static void saveCpuGpuLevel() {
        savedCpuLevel = get(CPU_LEVEL, "0");
        savedGpuLevel = get(GPU_LEVEL, "0");
    }

    public static void resetCpuGpuLevel() {
        set(CPU_LEVEL, "0");
        set(GPU_LEVEL, "0");
    }

    /** Does nothing before a save. */
    public static void restoreCpuGpuLevel() {
        if (savedCpuLevel != null) {
            set(CPU_LEVEL, savedCpuLevel);
            set(GPU_LEVEL, savedGpuLevel);
        }
    }

    private static boolean flag(String key, boolean defaultValue) {
        return "1".equals(get(key, defaultValue ? "1" : "0"));
    }

    private static int intValue(String key, int defaultValue) {
        try {
            return Integer.parseInt(get(key, String.valueOf(defaultValue)).trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    static String get(String key, String defaultValue) {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class);
            return (String) get.invoke(null, key, defaultValue);
        } catch (Exception e) {
            Log.d(TAG, "get " + key + " " + e);
            return defaultValue;
        }
    }

    static void set(String key, String value) {
        try {
            Method set = Class.forName("android.os.SystemProperties").getMethod("set", String.class, String.class);
            set.invoke(null, key, value);
        } catch (Exception e) {
            Log.d(TAG, "set " + key + " " + e);
        }
    }
}
