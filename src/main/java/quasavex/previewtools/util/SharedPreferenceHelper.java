/*
 * Reads and writes boolean and int values in the private preference file "streaming_mark", keyed
 * by the constants here or by any key the caller passes. Values stored through
 * SharedPreferenceUtil live in a different file, so the same key there holds a separate value.
 */
package quasavex.previewtools.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 负责管理SharedPreference.
 */
public class SharedPreferenceHelper {

    /**
     * 首次使用应用的标志
     */
    public static final String KEY_FIRST_USE_APP = "first_use_app";
    /**
     * 保存第一次连接成功的标志
     */
    public static final String KEY_FIRST_LINK = "first_link_success";
    public static final String KEY_CURRENT_LINKED_SUCCESS = "link_pc_success";
    /**
     * 显示性能统计信息的标志
     */
    public static final String KEY_SHOW_PERFORMANCE_STATS = "show_performance_stats";
    public static final String DEFAULT_NAME = "streaming_mark";

    /**
     * A missing key reads as false.
     */
    public static boolean getBooleanPreference(Context mContext, String key) {
        SharedPreferences mSharedPreferences = mContext.getSharedPreferences(DEFAULT_NAME,
                Context.MODE_PRIVATE);
        return mSharedPreferences.getBoolean(key, false);
    }

    public static void setBooleanPreference(Context mContext, String key, boolean show) {
        SharedPreferences mSharedPreferences = mContext.getSharedPreferences(DEFAULT_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read made right after already sees the new value.
        editor.putBoolean(key, show);
        editor.apply();
    }

    public static void setIntegerPreference(Context mContext, String key, int num) {
        SharedPreferences mSharedPreferences = mContext.getSharedPreferences(DEFAULT_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt(key, num);
        editor.apply();
    }

    /**
     * defaultVal is returned when the key is missing; reading a key that holds a boolean throws
     * ClassCastException.
     */
    public static int getIntegerPreference(Context mContext, String key, int defaultVal) {
        SharedPreferences mSharedPreferences = mContext.getSharedPreferences(DEFAULT_NAME,
                Context.MODE_PRIVATE);
        return mSharedPreferences.getInt(key, defaultVal);
    }
}
