/*
 * Provides typed accessors over the private preference file "default". The file holds the
 * app-started flag, the connect mode, the connected PC and the stats switch, and the generic
 * methods allow boolean and int access by any key. Each call fetches the file by name, so all
 * methods share one store. Each method also sees the others' writes immediately, because apply
 * updates memory before the background disk write.
 */
package quasavex.previewtools.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 类描述: SharedPreference存取工具
 *
 */
public class SharedPreferenceUtil {

    public final static String DEFAULT_SHAREDPREFERENCES_NAME = "default";

    /**
     * Keys into the "default" file. setStartedFlag, setConnectMode and setStatsEnabledFlag write
     * the first, second and fourth of these; the generic methods can read or write any of them.
     */
    public final static String KEY_APPLICATION_STARTED_FLAG = "app_started_flag";
    public final static String KEY_APPLICATION_CONNECT_MODE_FLAG = "connect_mode";
    public final static String KEY_CONNECTED_PC = "connected_pc";
    public final static String KEY_ENABLE_STATS = "enable_stats";
    public final static String KEY_SHOW_HELP_CB = "show_help_cb";
    public final static String KEY_SHOW_DP_DIALOG = "show_dp_dialog";

    /**
     * Only ever sets the flag to true; within this class, setBooleanPreference with
     * KEY_APPLICATION_STARTED_FLAG is the only way to set it back to false.
     */
    public static void setStartedFlag(Context mContext) {
        SharedPreferences sp = mContext.getSharedPreferences(DEFAULT_SHAREDPREFERENCES_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_APPLICATION_STARTED_FLAG, true);
        editor.apply();
    }

    /**
     * Returns false until setStartedFlag has run once for this app's data.
     */
    public static boolean getStartedFlag(Context mContext) {
        SharedPreferences sp = mContext.getSharedPreferences(DEFAULT_SHAREDPREFERENCES_NAME,
                Context.MODE_PRIVATE);
        return sp.getBoolean(KEY_APPLICATION_STARTED_FLAG, false);
    }

    /**
     * The mode is stored as an int; read it back with getIntegerPreference and
     * KEY_APPLICATION_CONNECT_MODE_FLAG.
     */
    public static void setConnectMode(Context mContext, int mode) {
        SharedPreferences sp = mContext.getSharedPreferences(DEFAULT_SHAREDPREFERENCES_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(KEY_APPLICATION_CONNECT_MODE_FLAG, mode);
        editor.apply();
    }

    /**
     * Returns null when nothing is stored under KEY_CONNECTED_PC. If a non-string value is stored
     * under that key, this call throws ClassCastException.
     */
    public static String getConnectPC(Context mContext) {
        SharedPreferences sp = mContext.getSharedPreferences(DEFAULT_SHAREDPREFERENCES_NAME,
                Context.MODE_PRIVATE);
        return sp.getString(KEY_CONNECTED_PC, null);
    }

    public static void setStatsEnabledFlag(Context mContext, boolean enabled) {
        SharedPreferences sp = mContext.getSharedPreferences(DEFAULT_SHAREDPREFERENCES_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_ENABLE_STATS, enabled);
        editor.apply();
    }

    /**
     * Stats stay disabled until setStatsEnabledFlag stores true.
     */
    public static boolean getStatsEnabledFlag(Context mContext) {
        SharedPreferences sp = mContext.getSharedPreferences(DEFAULT_SHAREDPREFERENCES_NAME,
                Context.MODE_PRIVATE);
        return sp.getBoolean(KEY_ENABLE_STATS, false);
    }

    /**
     * Uses the same store as the typed methods, so getBooleanPreference with KEY_ENABLE_STATS
     * returns the same value as getStatsEnabledFlag.
     */
    public static boolean getBooleanPreference(Context mContext, String key) {
        SharedPreferences mSharedPreferences = mContext.getSharedPreferences(
                DEFAULT_SHAREDPREFERENCES_NAME,
                Context.MODE_PRIVATE);
        return mSharedPreferences.getBoolean(key, false);
    }

    public static void setBooleanPreference(Context mContext, String key, boolean show) {
        SharedPreferences mSharedPreferences = mContext.getSharedPreferences(
                DEFAULT_SHAREDPREFERENCES_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(key, show);
        editor.apply();
    }

    public static void setIntegerPreference(Context mContext, String key, int num) {
        SharedPreferences mSharedPreferences = mContext.getSharedPreferences(
                DEFAULT_SHAREDPREFERENCES_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt(key, num);
        editor.apply();
    }

    /**
     * defaultVal covers a missing key, but a key that holds a boolean throws ClassCastException
     * here.
     */
    public static int getIntegerPreference(Context mContext, String key, int defaultVal) {
        SharedPreferences mSharedPreferences = mContext.getSharedPreferences(
                DEFAULT_SHAREDPREFERENCES_NAME,
                Context.MODE_PRIVATE);
        return mSharedPreferences.getInt(key, defaultVal);
    }
}
