/*
 * Connects an Android activity to a headset service manager, native code and Unity. The
 * constructor saves the context in a static field that the receiver, handler and nested threads
 * all read. When the context is the Unity native activity, it also registers a receiver for the
 * HMD-disconnect broadcast. When the config selects the Java service, it creates the static
 * manager. Most public methods pass calls on to that manager and return a default when it is
 * absent. Manager status callbacks become messages on PvrEventHandler, which handles key events,
 * orientation resets and disconnects. Two nested threads poll the top activity and the headset
 * battery.
 */
package com.brilerel.vrlib;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.display.DisplayManager;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;

import com.brilerel.aosoperation.SysActivity;
import com.pvr.pvrservice.BatteryInfo;
import com.pvr.pvrservice.ClientStatusCallback;
import com.pvr.pvrservice.DisplayInfo;
import com.pvr.pvrservice.DisplayInterruptCallback;
import com.pvr.pvrservice.LensParameters;
import com.pvr.pvrservice.PvrServiceManager;
import com.pvr.pvrservice.TrackingData;
import com.pvr.pvrservice.VersionInfo;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerNativeActivityPico;

public class PvrClient implements
        ClientStatusCallback, DisplayInterruptCallback {
    /**
     * Static, so each new PvrClient replaces the context of any earlier one for every reader.
     * isNotUnityActivity and the key handling cast it to Activity, so it must be an Activity.
     */
    static Context appContext;
    public static final String TAG = "PvrClient";

    /**
     * Message code for queued key events, kept apart from the status codes 0 to 13 and from code
     * 1, which PvrEventHandler also switches on.
     */
    public static final int MSG_KEY_EVENT = 1000;
    /**
     * Status codes received by onClientStatusChanged. The external-HMD-disconnected code (4) and
     * the orientation-reset code (11) are also reused as handler message codes.
     */
    public static final int PVR_CLIENT_STATUS_CONNECTED = 0;
    public static final int PVR_CLIENT_STATUS_DISCONNECTED = 1;
    public static final int PVR_CLIENT_STATUS_PERFORMACE_CHANGE = 2;
    public static final int PVR_CLIENT_STATUS_EXTERNAL_HMD_CONNECTED = 3;
    public static final int PVR_CLIENT_STATUS_EXTERNAL_HMD_DISCONNECTED = 4;
    public static final int PVR_CLIENT_STATUS_CONTROLLER_CONNECTED = 5;
    public static final int PVR_CLIENT_STATUS_CONTROLLER_DISCONNECTED = 6;
    public static final int PVR_CLIENT_STATUS_PLATFORM_DISPLAY_ON = 7;
    public static final int PVR_CLIENT_STATUS_PLATFORM_DISPLAY_OFF = 8;
    public static final int PVR_CLIENT_STATUS_PLATFORM_SYSTEM_WAKEUP = 9;
    public static final int PVR_CLIENT_STATUS_PLATFORM_SYSTEM_SLEEP = 10;
    public static final int PVR_CLIENT_STATUS_ORIENTATION_RESETTED = 11;
    public static final int PVR_CLIENT_STATUS_KEY_EVENT = 12;
    public static final int PVR_CLIENT_STATUS_PSENSOR_EVENT = 13;

    /**
     * Compared with VRDataUtils.getDisplayType in getMainDisplayId to pick the built-in display.
     */
    public static final int DISPLAY_TYPE_BUILT_IN = 0x00000001;

    private PvrReceiver receiver = null;

    /**
     * Static and shared by all instances, and assigned only in the constructor. The forwarding
     * methods either test it for null and return a default, or call it inside a try that logs the
     * exception.
     */
    public static PvrServiceManager mManager = null;

    /**
     * Package that handleKeyEvent sets on the explicit service intent carrying the
     * startBlackScreen extra.
     */
    public static final String servicePackageName = "com.quasavex.hummingbirdsvc";
    public static final String serviceClassName = "com.quasavex.picovrlib.hummingbird.HummingBirdControllerService";
    public static final String serviceAction = "com.quasavex.picovrlib.hummingbird.HummingBirdAIDLService";

    /**
     * The context is stored first because isNotUnityActivity reads the static field. The handler
     * field already exists here, since field initializers run before the constructor body. The
     * manager receives that handler.
     */
    public PvrClient(Context context) {
        appContext = context;

        // Registration depends on the same test that onDestroy uses to unregister, so the two stay
        // paired.
        if (!isNotUnityActivity()) {
            receiver = new PvrReceiver();
            IntentFilter localIntentFilter = new IntentFilter();
            localIntentFilter.addAction("pvr.action.intent.hmd.disconnected");
            appContext.registerReceiver(receiver, localIntentFilter);
        }

        // When the config selects no Java service, mManager keeps whatever an earlier instance
        // set, or null.
        if (VRConfigUtils.isJavaService()) {
            mManager = PvrServiceManager.getInstance(context, handler);
        }
    }

    /**
     * Finishes the Unity native activity when the HMD-disconnect broadcast arrives.
     * PvrEventHandler sends that broadcast when the external-HMD-disconnected status comes in.
     */
    public class PvrReceiver extends BroadcastReceiver {
        public PvrReceiver() {

        }

        @Override
        public void onReceive(Context context, Intent intent) {

            Log.d(TAG, "onReceive = " + intent.getAction());
            if (intent.getAction().equals("pvr.action.intent.hmd.disconnected")) {
                if (PvrClient.appContext != null && (PvrClient.appContext instanceof UnityPlayerNativeActivityPico)) {
                    ((Activity) PvrClient.appContext).finish();
                }
            }
        }
    }

    /**
     * Passes the activity lifecycle on to the manager, and does nothing when no manager was
     * created.
     */
    public void onPause() {
        Log.d(TAG, "onPause");
        if (mManager == null)
            return;

        mManager.onPause();
    }

    public void onResume() {
        Log.d(TAG, "onResume");
        if (mManager == null)
            return;

        mManager.onResume();
    }

    /**
     * The receiver is unregistered only under the same condition used to register it. Any
     * exception is logged and not rethrown. Because mManager.onDestroy sits in the same try, a
     * failed unregister also skips it.
     */
    public void onDestroy() {
        Log.d(TAG, "PvrClient destroyed!");
        try {
            if (!isNotUnityActivity()) {
                Log.d(TAG, "PvrClient destroyed mReceiver!");
                appContext.unregisterReceiver(receiver);
            }
            if (mManager != null)
                mManager.onDestroy();
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
    }

    /**
     * Returns -1 when there is no manager, unlike the int forwarding methods below, which return
     * 0.
     */
    public int setParameter(String name, String value) {
        if (mManager == null)
            return -1;

        Log.d(TAG, "setParameter name = " + name + " value = " + value);
        return mManager.setParameter(name, value);
    }

    /**
     * The reserved argument is not passed on, and the result is null when there is no manager.
     */
    public String getParameter(String name, long reserved) {
        if (mManager == null)
            return null;
        Log.d(TAG, "getParameter name = " + name);
        return mManager.getParameter(name);
    }

    /**
     * Returns the descriptor from the manager's shared-memory object. Any exception in these
     * steps, including one caused by a missing manager, is printed and the result is 0.
     */
    public int getShareMemFd() {

        int fd = 0;
        try {
            Log.d(TAG, "getShareMemFd 00 ");
            if (mManager == null) {
                Log.d(TAG, "mManager is null ");
            } else {
                Log.d(TAG, "mManager is not null ");
                mManager.getShareMemoryFd();
                Log.d(TAG, "mManager is not null  2");
            }

            Log.d(TAG, "getShareMemFd 11 ");
            fd = mManager.getShareMemoryFd().getFd();
            Log.d(TAG, "getShareMemFd =" + fd);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fd;
    }

    /**
     * Returns null without asking the manager; getTrackingDataExt is the method that queries it.
     */
    public TrackingData getTrackingData(long time) {
        return null;
    }

    /**
     * A missing manager and a failing call both end in the catch, so either case returns null.
     */
    public TrackingData getTrackingDataExt(long time) {
        TrackingData trackingData = null;
        try {
            trackingData = mManager.getTrackingDataExt(time);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return trackingData;
    }

    /**
     * Same pattern: the result is null when the manager is missing or its call throws.
     */
    public LensParameters getLensInfo() {
        LensParameters lensParameters = null;
        try {
            lensParameters = mManager.getLensInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lensParameters;

    }

    /**
     * Same pattern: the result is null when the manager is missing or its call throws.
     */
    public DisplayInfo getDisplayInfo() {
        DisplayInfo displayInfo = null;
        try {
            displayInfo = mManager.getDisplayInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return displayInfo;
    }

    /**
     * The log line dereferences the result inside the try. A null result therefore also lands in
     * the catch and is returned as null.
     */
    public VersionInfo getVersionInfo() {
        VersionInfo versionInfo = null;
        try {
            versionInfo = mManager.getVersionInfo();
            Log.d(TAG, "getVersionInfo " + versionInfo.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionInfo;
    }

    /**
     * Same pattern as getVersionInfo: a missing manager, a throwing call or a null result all
     * return null.
     */
    public BatteryInfo getHmdBatteryInfo() {
        BatteryInfo info = null;
        try {
            info = mManager.getBatteryInfo();
            Log.d(TAG, "getBatteryInfo " + info.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * This method and the int forwarding methods below return 0 without a manager, so a 0 result
     * can also mean no manager exists.
     */
    public int startVRMode() {
        if (mManager == null)
            return 0;
        return mManager.startVRMode();
    }

    public int stopVRMode() {
        if (mManager == null)
            return 0;
        return mManager.stopVRMode();
    }

    public int resetTracking(int type) {
        if (mManager == null)
            return 0;
        return mManager.resetTracking(type);
    }

    public int hmdSetScreenBrightness(int systemBrightness) {
        if (mManager == null)
            return 0;
        return mManager.hmdSetScreenBrightness(systemBrightness);
    }

    public int hmdGetScreenBrightness() {
        if (mManager == null)
            return 0;
        return mManager.hmdGetScreenBrightness();
    }

    public int hmdIsExist() {
        if (mManager == null)
            return 0;
        return mManager.hmdIsExist();
    }

    public int hmdGetProximitySensorStatus() {
        if (mManager == null)
            return 0;
        return mManager.hmdGetProximitySensorStatus();
    }

    /**
     * Returns 0 without registering anything with the manager.
     */
    public int setSensorEventCallback() {
        return 0;
    }

    public int setTrackingMode(int mode) {
        if (mManager == null)
            return 0;
        return mManager.setTrackingMode(mode);
    }

    /**
     * Registers this object with the manager, after which onClientStatusChanged receives status
     * events. PvrEventHandler calls this on message code 1.
     */
    public int setClientStatusCallback() {
        if (mManager == null)
            return 0;
        return mManager.setClientStatusCallback(this);
    }

    /**
     * Registers this object with the manager, after which onDisplayInterrupt receives display
     * timestamps.
     */
    public int setDisplayInterruptCallback() {
        if (mManager == null)
            return 0;
        return mManager.setDisplayInterruptCallback(this);
    }

    public int setThreadAffinity(int tid, int affinity_type, boolean affinity) {
        if (mManager == null)
            return 0;
        return mManager.setThreadAffinity(tid, affinity_type, affinity);
    }

    /**
     * schedule_type is not used, and the result is 0 whatever the nice call does.
     */
    public int setThreadPriority(int tid, int schedule_type, int niceValue) {
        setThreadNiceProperty(tid, niceValue);
        return 0;
    }

    // the requested nice value is ignored; the thread always gets -20
    public void setThreadNiceProperty(int tid, int niceValue) {
        // On Android's nice scale, lower values mean higher priority, and -20 is the lowest value
        // allowed.
        Process.setThreadPriority(tid, -20);
        Log.d(TAG, "setThreadNiceProperty tid = " + tid + " nice = -20");
    }

    /**
     * JNI methods: the native library must be loaded before any of them is called, or the call
     * throws UnsatisfiedLinkError.
     */
    public native void initNative();

    public native void updateDisplayInfo();

    public native void clientStatusNotify(int status, int[] data, int length);

    /**
     * Receives the timestamp that onDisplayInterrupt passes straight through.
     */
    public native void displayInterrupt(long displayTime);

    public native static int getHmdBatteryStatus();

    /**
     * Polled by HmdBatteryCheckThread; the result is compared against the low-battery range 1 to
     * 5.
     */
    public native static int getHmdBatteryLevel();

    /**
     * handleKeyEvent calls this with type 1 on a long press of key 0.
     */
    public native static void resetTrackingForHmd(int type);

    /**
     * Only external HMD disconnect, orientation reset and key events are acted on. Every other
     * status is logged and ignored. Key events expect data to hold key value, action and repeat
     * count.
     */
    public void onClientStatusChanged(int status, int[] data) {
        Log.d(TAG, "args0 = " + status);
        switch (status) {
            case PVR_CLIENT_STATUS_CONNECTED:
                break;
            case PVR_CLIENT_STATUS_DISCONNECTED:
                break;
            case PVR_CLIENT_STATUS_PERFORMACE_CHANGE:
                break;
            case PVR_CLIENT_STATUS_EXTERNAL_HMD_CONNECTED:
                break;
            case PVR_CLIENT_STATUS_EXTERNAL_HMD_DISCONNECTED:
                // Passed to PvrEventHandler, which sends the disconnect broadcast only when the
                // context is the Unity native activity.
                handler.sendEmptyMessage(PVR_CLIENT_STATUS_EXTERNAL_HMD_DISCONNECTED);
                break;
            case PVR_CLIENT_STATUS_CONTROLLER_CONNECTED:
                break;
            case PVR_CLIENT_STATUS_CONTROLLER_DISCONNECTED:
                break;
            case PVR_CLIENT_STATUS_PLATFORM_DISPLAY_ON:
                break;
            case PVR_CLIENT_STATUS_PLATFORM_DISPLAY_OFF:
                break;
            case PVR_CLIENT_STATUS_PLATFORM_SYSTEM_WAKEUP:
                break;
            case PVR_CLIENT_STATUS_PLATFORM_SYSTEM_SLEEP:
                break;
            case PVR_CLIENT_STATUS_ORIENTATION_RESETTED:
                // Passed to PvrEventHandler, which tells Unity only when an object name is set in
                // HomeKeyReceiver.
                handler.sendEmptyMessage(PVR_CLIENT_STATUS_ORIENTATION_RESETTED);
                break;
            case PVR_CLIENT_STATUS_KEY_EVENT:
                // The log shows only the first two entries, and all three are passed on.
                // dispatchKeyEvent filters the event and queues it rather than handling it here.
                Log.d(TAG, "arg1[0] = " + data[0] + "arg1[1] = " + data[1]);
                dispatchKeyEvent(data[0], data[1], data[2]);
                break;
            case PVR_CLIENT_STATUS_PSENSOR_EVENT:
                Log.d(TAG, "psensor status callback: " + data[0]);
                break;
        }
    }

    /**
     * Calls native code directly without going through the handler, so it runs on whatever thread
     * the manager uses for this callback.
     */
    public void onDisplayInterrupt(long displayTime) {
        displayInterrupt(displayTime);
    }

    /**
     * Queues a key only in two cases: outside the Unity native activity when the key value is 2,
     * and inside it when the config is phone-HMD mode. For example, key 3 outside Unity is dropped
     * here, while key 2 outside Unity reaches handleKeyEvent and becomes KEYCODE_BUTTON_A.
     */
    public void dispatchKeyEvent(int keyValue, int keyAction, int repeatCount) {
        if ((isNotUnityActivity() && (keyValue == 2))
                || (!isNotUnityActivity() && VRConfigUtils.isPhoneHmdMode())) {
            // Message.obtain takes a pooled message, and the key data travels in obj as an
            // immutable PvrKeyEvent.
            Message msg = Message.obtain();
            msg.what = MSG_KEY_EVENT;
            msg.obj = new PvrKeyEvent(keyValue, keyAction, repeatCount);
            handler.sendMessage(msg);
        }
    }

    /**
     * Runs on the handler's thread. Key 0 drives tracking reset and launcher start, keys 1 and 2
     * become Android key events on the activity, and keys 3 and 4 step the music volume. Other
     * values are ignored. Device action 1 means held and 0 means released.
     */
    public void handleKeyEvent(PvrKeyEvent pke) {
        final int keyValue = pke.keyValue;
        final int keyAction = pke.keyAction;
        int repeatCount = pke.repeatCount;
        switch (keyValue) {
            case 0:
                // A hold with at least 10 repeats is a long press. Tracking is reset once and
                // reset becomes true, so repeats 10, 11 and 12 call resetTrackingForHmd(1) only at
                // 10.
                if (keyAction == 1 && repeatCount >= 10) {
                    if (!reset) {
                        resetTrackingForHmd(1);
                        reset = true;
                    }
                } else if (keyAction == 0) {
                    if (!reset) {
                        // Does nothing when the running app's package is the one this branch
                        // launches below.
                        if (appContext.getPackageName().equals("com.lguplus.vr5gPicoHybrid")) {
                            Log.d(TAG, "current is vr launcher,return");
                            return;
                        }
                        // In bypass mode, the service is first started with the startBlackScreen
                        // extra and the launcher start is deferred 400 ms to startUVR.
                        // removeCallbacks keeps repeated presses from leaving more than one start
                        // pending.
                        if (UnityPlayerNativeActivityPico.bypass_presentation == 1) {
                            Intent intent = new Intent();
                            intent.setAction("com.quasavex.picovrlib.hummingbird.HummingBirdAIDLService");
                            // Setting the package makes the service intent explicit, as
                            // startService requires.
                            intent.setPackage(servicePackageName);
                            intent.putExtra("startBlackScreen", true);
                            appContext.startService(intent);

                            Log.d(TAG, "post startUVR");
                            handler.removeCallbacks(startUVR);
                            handler.postDelayed(startUVR, 400);
                        } else {
                            // Outside bypass mode, the launcher starts right away, in a new task
                            // because of FLAG_ACTIVITY_NEW_TASK.
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.MAIN");
                            intent.addCategory("android.intent.category.LAUNCHER");
                            intent.setClassName("com.lguplus.vr5gPicoHybrid", "com.lguplus.vr5gPicoHybrid.MainActivity");
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                            try {
                                Log.d(TAG, "start launcher");
                                appContext.startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // A release that follows a long press only clears the flag, so the same
                        // press does not also open the launcher.
                        reset = false;
                    }
                }
                break;
            case 1://back
            case 2:
                // Key 1 maps to BACK. Key 2 maps to DPAD_CENTER in the Unity native activity and
                // to BUTTON_A elsewhere.
                int tempKeyValue = KeyEvent.KEYCODE_BACK;
                if (keyValue != 1) {
                    tempKeyValue = KeyEvent.KEYCODE_DPAD_CENTER;
                    if (isNotUnityActivity())
                        tempKeyValue = KeyEvent.KEYCODE_BUTTON_A;
                }
                // (keyAction + 1) % 2 inverts the action. Device 1 (held) becomes 0, which is
                // KeyEvent.ACTION_DOWN, and device 0 (released) becomes 1, which is ACTION_UP. The
                // event is then delivered on the activity's UI thread.
                final KeyEvent keyEvent = new KeyEvent((keyAction + 1) % 2, tempKeyValue);
                ((Activity) appContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((Activity) appContext).dispatchKeyEvent(keyEvent);
                    }
                });
                break;
            case 3://volume up
            case 4://volume down
                // Acts only while the key is held, and only on every third repeat. A hold with
                // repeats 0 to 8 steps the volume at 0, 3 and 6, and the release changes nothing.
                // FLAG_SHOW_UI shows the volume panel and FLAG_PLAY_SOUND plays a tone.
                if (keyAction == 1 && (repeatCount % 3 == 0)) {
                    AudioManager audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
                    int direction = keyValue == 3 ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER;
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                            direction, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Second half of the bypass launcher start, run 400 ms after the black-screen request. It
     * checks bypass_presentation again at run time, starts the launcher on the display chosen by
     * getMainDisplayId, and then finishes the current activity.
     */
    public Runnable startUVR = new Runnable() {

        @Override
        public void run() {
            if (UnityPlayerNativeActivityPico.bypass_presentation == 1) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.MAIN");
                intent.addCategory("android.intent.category.LAUNCHER");
                intent.setClassName("com.lguplus.vr5gPicoHybrid", "com.lguplus.vr5gPicoHybrid.MainActivity");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

                // A failed launch is only printed, and the activity is still finished after the
                // try.
                try {
                    ActivityOptions options = ActivityOptions.makeBasic();
                    // Starts the launcher on the built-in display found by getMainDisplayId.
                    options.setLaunchDisplayId(getMainDisplayId());
                    Log.d(TAG, "start launcher for mirroring");
                    appContext.startActivity(intent, options.toBundle());
                    Log.d(TAG, "mirroring - finish self");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                ((Activity) appContext).finish();
            }
        }
    };

    /**
     * Immutable carrier that takes one device key event from dispatchKeyEvent to handleKeyEvent
     * through Message.obj.
     */
    public static class PvrKeyEvent {
        public final int keyValue;
        public final int keyAction;
        public final int repeatCount;

        public PvrKeyEvent(int keyValue, int keyAction, int repeatCount) {
            this.keyValue = keyValue;
            this.keyAction = keyAction;
            this.repeatCount = repeatCount;
        }
    }

    /**
     * Scans displays in DisplayManager order and returns the id of the first one whose VRDataUtils
     * type is DISPLAY_TYPE_BUILT_IN. When none matches, it returns 0, which equals
     * Display.DEFAULT_DISPLAY.
     */
    public int getMainDisplayId() {
        DisplayManager mDisplayManager = (DisplayManager) appContext.getSystemService(Context.DISPLAY_SERVICE);
        Display[] displays = mDisplayManager.getDisplays();
        int id = 0;
        for (Display display : displays) {
            if (VRDataUtils.getDisplayType(display) == DISPLAY_TYPE_BUILT_IN) {
                id = display.getDisplayId();
                break;
            }
        }
        Log.d(TAG, "main display id is " + id);
        return id;
    }

    /**
     * Returns the top activity of the most recent running task. An empty list, which makes get(0)
     * throw, or any other failure is logged and yields null.
     */
    public static ComponentName getCurrentActivity(Context context) {
        ComponentName tempAcom = null;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        try {
            ActivityManager.RunningTaskInfo info = am.getRunningTasks(1).get(0);
            tempAcom = info.topActivity;
        } catch (Exception e) {
            Log.d(TAG, "CheckThread " + e.toString());
        }
        return tempAcom;
    }

    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * constructs the PvrClient. Every case below runs on that thread.
     */
    class PvrEventHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Code 1 registers this object for display interrupts and client status, then asks
                // native code to refresh display info. Each register call returns 0 when there is
                // no manager.
                case 1:
                    int ret = setDisplayInterruptCallback();
                    Log.d(TAG, "setDisplayInterruptCallback ret = " + ret);
                    ret = setClientStatusCallback();
                    Log.d(TAG, "setClientStatusCallback ret = " + ret);
                    updateDisplayInfo();
                    break;
                case MSG_KEY_EVENT:
                    handleKeyEvent((PvrKeyEvent) msg.obj);
                    break;
                // Sends the broadcast that PvrReceiver turns into finish(). This is done only for
                // the Unity native activity, the same context the receiver is registered for.
                case PVR_CLIENT_STATUS_EXTERNAL_HMD_DISCONNECTED:
                    if ((appContext != null && (appContext instanceof UnityPlayerNativeActivityPico))) {
                        Log.d(TAG, "HMD_DISCONNECTED");
                        Intent intent = new Intent("pvr.action.intent.hmd.disconnected");
                        appContext.sendBroadcast(intent);
                    }
                    break;
                case PVR_CLIENT_STATUS_ORIENTATION_RESETTED:
                    // Skips the message when no Unity object name has been set, since
                    // UnitySendMessage needs a target object.
                    if ((appContext != null && HomeKeyReceiver.unityObjectName != null && !HomeKeyReceiver.unityObjectName.equals(""))) {
                        Log.d(TAG, "notify the orientation reseted");
                        UnityPlayer.UnitySendMessage(HomeKeyReceiver.unityObjectName, "onHmdOrientationReseted", "");
                    }
                    break;
                default:
                    break;
            }
        }
    }

    PvrEventHandler handler = new PvrEventHandler();


    /**
     * The cast runs before the instanceof test, so appContext must be an Activity or this throws
     * ClassCastException.
     */
    private boolean isNotUnityActivity() {
        return !((Activity) appContext instanceof UnityPlayerNativeActivityPico);
    }

    private static int pSensorStatus = 0;
    private static long lastEventTime = 0;

    public void setPSensorStatus(int status) {
    }

    public static int getPSensorStatus() {
        return pSensorStatus;
    }

    /**
     * Set by a long press of key 0 and cleared by the next release, which is then not treated as a
     * short press.
     */
    public boolean reset = false;
    private static String permissionInstallerPackage = "com.google.android.packageinstaller";
    /**
     * CheckThread compares the top activity's class name with this value.
     */
    private static String grantPermissionActivity = "com.android.packageinstaller.permission.ui.GrantPermissionsActivity";

    public static boolean assertHmdConnect(Activity activity) {
        return true;
    }

    /**
     * Watches for the system permission dialog while an HDMI second screen exists outside bypass
     * mode. When the dialog is on top, it applies the screen brightness to the activity on the UI
     * thread and starts the toast activity. It then blocks on the shared lock until another thread
     * changes the flags and notifies it. The context must be an Activity.
     */
    public static class CheckThread extends Thread {
        private Context context;
        private Object lock;
        // Volatile, as both flags are set from the activity's thread while this thread runs.
        private volatile boolean needQuit = false;
        private ComponentName currentComponent = null;
        private volatile boolean needWait = true;

        public CheckThread(Context context, Object lock) {
            this.context = context;
            this.lock = lock;
        }

        @Override
        public void run() {
            // Returns at once, without entering the loop, in bypass mode or when no HDMI second
            // screen exists.
            if (UnityPlayerNativeActivityPico.bypass_presentation == 1 || !VRDataUtils.isHDMISecondScreenExist(context)) {
                Log.d(TAG, "mirroring or not lg return");
                return;
            }
            while (!needQuit) {
                currentComponent = getCurrentActivity(context);
                // A null component from a failed lookup counts as no match. Only class names are
                // compared.
                if (currentComponent != null && currentComponent.getClassName().equals(PvrClient.grantPermissionActivity)) {
                    // The brightness step is skipped when activitypico is null, but the toast
                    // activity below is still started.
                    if (UnityPlayerNativeActivityPico.activitypico != null) {
                        UnityPlayerNativeActivityPico.activitypico.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Reads the current brightness value and applies it to the
                                    // activity window; failures are only logged.
                                    int brightness = SysActivity.Pvr_GetScreen_Brightness(context);
                                    SysActivity.Pvr_setAPPScreen_Brightness((Activity) context, brightness);
                                } catch (Exception e) {
                                    Log.d(TAG, e.toString());
                                }
                            }
                        });
                    }
                    UnityPlayerNativeActivityPico.startToastActivity((Activity) context, null, null, null, null);
                    Log.d(TAG, "go to toast");
                    // After a detection the thread waits on lock, so the same dialog does not
                    // trigger the toast again on every pass.
                    needWait = true;
                }
                // With needWait false the loop polls the top activity again straight away.
                // Otherwise it blocks on lock until notified. To stop it, call setNeedQuit(true)
                // and then notify lock, so the check after wait sees the flag. The flags are read
                // again under the lock, so a quit or release notified while this thread was
                // polling is not waited out.
                if (needWait == false)
                    continue;
                synchronized (lock) {
                    try {
                        Log.d(TAG, "wait start");
                        if (!needQuit && needWait)
                            lock.wait();
                        Log.d(TAG, "wait end");
                    } catch (InterruptedException e) {
                        // An interrupt only ends the wait. The loop then checks needQuit and goes
                        // on otherwise, so an interrupt alone does not stop the thread.
                        e.toString();
                    }
                }
                if (needQuit == true) {
                    Log.d(TAG, "go to quit");
                    break;
                }
            }
            Log.d(TAG, "CheckThread exit");
        }

        public void setNeedQuit(boolean needQuit) {
            this.needQuit = needQuit;
        }

        public void setNeedWait(boolean needWait) {
            this.needWait = needWait;
        }
    }

    /**
     * Polls the native HMD battery level while an HDMI second screen exists, starting after a 4 s
     * delay. It warns the Unity object when the level is 1 to 5 while the activity is active.
     * needQuit is checked once per pass, so after setNeedQuit(true) the thread can sleep up to 60
     * s more unless it is interrupted.
     */
    public static class HmdBatteryCheckThread extends Thread {
        public static final String TAG = "HmdBatteryCheckThread";
        public Context mContext;
        /**
         * 4000 ms while the level is above 5 and 60000 ms after a warning, so warnings repeat at
         * most about once a minute.
         */
        private int sleepIntervalMs = 4000;
        public volatile boolean needQuit = false;

        public HmdBatteryCheckThread(Context context) {
            this.mContext = context;
        }

        @Override
        public void run() {
            Log.d(TAG, "HmdBatteryCheckThread start");

            if (!VRDataUtils.isHDMISecondScreenExist(mContext)) {
                Log.d(TAG, "HmdBatteryCheckThread return");
                return;
            }

            try {
                // Initial delay before the first reading; an interrupt only cuts it short.
                Thread.sleep(4000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            Log.d(TAG, "HmdBatteryCheckThread start1");
            while (!needQuit) {
                int batteryLevel = getHmdBatteryLevel();
                // Example: level 3 or 5 sends hmdLowBatteryCallback with "5" and sets 60 s, and
                // level 6 sets 4 s again. Levels of 0 or below send nothing and keep the previous
                // interval.
                if (UnityPlayerNativeActivityPico.isActivated && batteryLevel <= 5 && batteryLevel > 0
                    && HomeKeyReceiver.unityObjectName != null && !HomeKeyReceiver.unityObjectName.equals("")) {
                    Log.d(TAG, "hmd battery level = " + batteryLevel + " Unity = " + HomeKeyReceiver.unityObjectName);
                    UnityPlayer.UnitySendMessage(HomeKeyReceiver.unityObjectName, "hmdLowBatteryCallback", "5");
                    sleepIntervalMs = 60000;
                }
                if (batteryLevel > 5)
                    sleepIntervalMs = 4000;
                try {
                    Thread.sleep(sleepIntervalMs);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            Log.d(TAG, "HmdBatteryCheckThread exit");
        }

        public void setNeedQuit(boolean needQuit) {
            this.needQuit = needQuit;
        }
    }
}
