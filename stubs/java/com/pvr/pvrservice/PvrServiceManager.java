/*
 * One instance lives until onDestroy clears it, and the next getInstance then builds a fresh one
 * with empty parameters, an identity pose and unset brightness. A handler passed to any
 * getInstance call gets what=1, not only on the first call. The pose never moves on its own,
 * because resetTracking only sets it back to identity, so getTrackingDataExt returns that pose
 * stamped with the time it is given.
 */
package com.pvr.pvrservice;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the client of the headset's system service (the service is part of the headset and
 * is not rebuilt here). It keeps what the client sets (parameters, VR mode, brightness, tracking
 * mode, callbacks) and answers from it and from the device (display, battery, brightness). Once
 * created it posts what=1 to the client's handler: the service is up. The headset's part (a test
 * or example) reports status changes, display interrupts and the proximity sensor through
 * notifyClientStatus, interruptDisplay and setProximity.
 */
public class PvrServiceManager {
    private static final String TAG = "PvrServiceManager";
    private static PvrServiceManager instance;

    private final Context context;
    private final Map<String, String> parameters = new HashMap<>();
    private ClientStatusCallback clientStatusCallback;
    private DisplayInterruptCallback displayInterruptCallback;
    private ParcelFileDescriptor shareMemory;
    private float[] orientation = {0, 0, 0, 1};
    private float[] position = {0, 0, 0};
    private int vrMode;
    private int brightness = -1;
    private int trackingMode;
    private int proximity;
    private String lifecycle = "created";
    private String lastCall = "";

    private PvrServiceManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PvrServiceManager getInstance(Context context, Handler handler) {
        if (instance == null) {
            instance = new PvrServiceManager(context);
        }
        if (handler != null) {
            handler.sendEmptyMessage(1);
        }
        return instance;
    }

    public void onPause() {
        lifecycle = "paused";
    }

    public void onResume() {
        lifecycle = "resumed";
    }

    public void onDestroy() {
        lifecycle = "destroyed";
        instance = null;
        if (shareMemory != null) {
            try {
                shareMemory.close();
            } catch (java.io.IOException e) {
                Log.d(TAG, "close " + e);
            }
        }
    }

    public int setParameter(String name, String value) {
        parameters.put(name, value);
        return 0;
    }

    public String getParameter(String name) {
        return parameters.get(name);
    }

    /** A file standing in for the shared memory the runtime maps. */
    public ParcelFileDescriptor getShareMemoryFd() throws java.io.IOException {
        if (shareMemory == null) {
            File file = new File(context.getCacheDir(), "pvr_share_memory");
            shareMemory = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE);
        }
        return shareMemory;
    }

    public TrackingData getTrackingDataExt(long time) {
        return new TrackingData(orientation.clone(), position.clone(), time);
    }

    public LensParameters getLensInfo() {
        // The ipd is 0.063 unless a parameter named ipd was set: after setParameter("ipd", "0.07")
        // it reads 0.07.
        return new LensParameters(101f, parameters.containsKey("ipd") ? Float.parseFloat(parameters.get("ipd")) : 0.063f);
    }

    public DisplayInfo getDisplayInfo() {
        Display display = context.getSystemService(WindowManager.class).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getRealMetrics(metrics);
        return new DisplayInfo(metrics.widthPixels, metrics.heightPixels, display.getRefreshRate());
    }

    public VersionInfo getVersionInfo() {
        return new VersionInfo("stand-in", Build.VERSION.RELEASE);
    }

    public BatteryInfo getBatteryInfo() {
        BatteryManager battery = context.getSystemService(BatteryManager.class);
        Intent sticky = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int status = sticky == null ? BatteryManager.BATTERY_STATUS_UNKNOWN
                : sticky.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
        return new BatteryInfo(battery.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY), status);
    }

    public int startVRMode() {
        vrMode = 1;
        return 0;
    }

    public int stopVRMode() {
        vrMode = 0;
        return 0;
    }

    /** Type 1 resets the orientation, 2 the position, 3 both. */
    public int resetTracking(int type) {
        lastCall = "resetTracking " + type;
        if ((type & 1) != 0) {
            orientation = new float[]{0, 0, 0, 1};
        }
        if ((type & 2) != 0) {
            position = new float[]{0, 0, 0};
        }
        return 0;
    }

    public int hmdSetScreenBrightness(int value) {
        brightness = value;
        return 0;
    }

    public int hmdGetScreenBrightness() {
        // Brightness starts at -1, meaning unset, so the system setting is read (128 if it is
        // missing); any value that was set, 0 included, comes back as it is.
        return brightness >= 0 ? brightness
                : Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
    }

    /** The headset is this device. */
    public int hmdIsExist() {
        return 1;
    }

    public int hmdGetProximitySensorStatus() {
        return proximity;
    }

    public int setTrackingMode(int mode) {
        trackingMode = mode;
        return 0;
    }

    public int setClientStatusCallback(ClientStatusCallback callback) {
        clientStatusCallback = callback;
        return 0;
    }

    public int setDisplayInterruptCallback(DisplayInterruptCallback callback) {
        displayInterruptCallback = callback;
        return 0;
    }

    public int setThreadAffinity(int tid, int affinityType, boolean affinity) {
        lastCall = "setThreadAffinity " + tid + " " + affinityType + " " + affinity;
        return 0;
    }

    // ---- the headset's part ----

    public void notifyClientStatus(int status, int[] data) {
        Log.d(TAG, "notifyClientStatus " + status);
        if (clientStatusCallback != null) {
            clientStatusCallback.onClientStatusChanged(status, data);
        }
    }

    public void interruptDisplay(long displayTime) {
        if (displayInterruptCallback != null) {
            displayInterruptCallback.onDisplayInterrupt(displayTime);
        }
    }

    public void setProximity(int status) {
        proximity = status;
    }

    /** What the service holds, for a run to show. */
    public String state() {
        return "lifecycle=" + lifecycle + " vrMode=" + vrMode + " brightness=" + brightness + " trackingMode="
                + trackingMode + " callbacks=" + (clientStatusCallback != null) + "/" + (displayInterruptCallback != null)
                + " last=" + lastCall + " parameters=" + parameters;
    }
}
