/*
 * Static client for a controller service in another package, reached through an AIDL interface.
 * bindControllerService starts an asynchronous bind. The connection object scv then stores the
 * proxy in msCVService, sets msIsBinded, registers a feedback callback and reports to the single
 * BindControllerCallback held in bindback. Nearly every public method is a thin wrapper: it
 * forwards only when msCVService and msIsBinded are both set, prints any RemoteException and
 * otherwise returns a fixed default such as -1, false or a zero-filled array. On top of the raw
 * key data it derives per-key press, release, long-press and short-click flags plus trackpad swipe
 * and click codes, keeping per-controller history in static arrays, so those methods depend on
 * being polled repeatedly. It also reads system properties by reflection, adjusts media volume and
 * starts the home launcher.
 */
package com.quasavex.picovrlib.cvcontrollerclient;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.quasavex.picovrlib.cvcontrollerlib.CVControllerAIDLService;
import com.quasavex.picovrlib.cvcontrollerlib.ICVAIDLServiceCallback;

import java.lang.reflect.Method;
import java.util.List;

/**
 * This class is to control CVControllerService
 *
 */
public class ControllerClient {
    /**
     * Together with CONTROLLER_SERVICE_PACKAGE_NAME, this is the exact class name that
     * isControllerServiceExisted looks for among the running services.
     */
    public static final String CONTROLLER_SERVICE_CLASS_NAME =
            "com.quasavex.picovrlib.cvcontrollerlib.CVControllerService";
    /**
     * Package that bindControllerService sets on its intent, so only this package can answer the
     * bind; it is also the package half of the running-service check.
     */
    public static final String CONTROLLER_SERVICE_PACKAGE_NAME =
            "com.quasavex.picovrlib.cvcontroller";

    public static final String TAG = "ControllerClient";
    public static final String ACION_CONTROLLER_SERVICE_BINDED = "com.quasavex.picovrlib.broadcast.controller.service.binded";
    public static final String ACION_CONTROLLER_SERVICE_UNBINDED = "com.quasavex.picovrlib.broadcast.controller.service.unbinded";
    /**
     * Boolean extra that startLauncher adds, set to true, to its home intent.
     */
    public static final String EXTRA_FROM_HOME_KEY = "android.intent.extra.FROM_HOME_KEY";
    /**
     * Intent action used by bindControllerService; together with the package it selects the
     * service to bind.
     */
    public static final String ACTION_CONTROLLER_SERVICE = "com.quasavex.picovrlib.cvcontrollerlib.CVControllerAIDLService";
    /**
     * Context from the last bindControllerService or unbindControllerService call. startLauncher
     * reads it, so one of those two must have run before it.
     */
    public static Context mContext;
    /**
     * Entries per controller in the combined key state. It is sized for the 9-entry fallback of
     * getControllerKeyEvent followed by the 4-entry fallback of getCV2ControllerKeyEvent.
     */
    private static final int keyLength = 13;
    /**
     * Flags produced per key by getControllerKeyEventUnityExt: state, pressed, released, held and
     * short click.
     */
    private static final int keyStates = 5;
    /**
     * Created on first use by turnUpVolume or turnDownVolume and then shared by both.
     */
    private static AudioManager msAudioManager;
    /**
     * Proxy to the bound service. It is set in onServiceConnected and cleared in
     * onServiceDisconnected, but unbindControllerService leaves it as it is and relies on
     * msIsBinded instead.
     */
    public static CVControllerAIDLService msCVService;


    /**
     * True from onServiceConnected until onServiceDisconnected or unbindControllerService. Every
     * wrapper checks it together with msCVService.
     */
    static boolean msIsBinded = false;
    // Set while a bindService on scv is in place, from the request until unbindControllerService.
    static boolean msBindRequested = false;
    static String unityObjectName = "";
    /**
     * Single listener for connection and feedback events. It is read at each event, so a listener
     * registered after binding still gets later events but misses a bindSuccess that was already
     * sent.
     */
    static BindControllerCallback bindback = null;

    /**
     * Previous combined key state per controller row, with row 1 shared by every nonzero index.
     * Press and release edges are found by comparing each poll against it.
     */
    static int[][] lastKeyState = new int[2][keyLength];
    /**
     * Press time in milliseconds per key and row. A value of 0 means no press is being timed,
     * either because none happened or because a held or short-click flag already used it up.
     */
    static long[][] keyDownTime = new long[2][keyLength];

    /**
     * Slots 0 and 1 serve getControllerSwipeEvent, and slots 2 and 3 serve
     * getControllerSwipeEventCV1, one per controller row. Each slot is built with the same type
     * its path passes to Utils.Position.
     */
    static Utils.SwipeDataHelper[] swipeDataHelper = new Utils.SwipeDataHelper[4];
    static {
        swipeDataHelper[0] = new Utils.SwipeDataHelper(Utils.Position.CV2_TYPE);
        swipeDataHelper[1] = new Utils.SwipeDataHelper(Utils.Position.CV2_TYPE);
        swipeDataHelper[2] = new Utils.SwipeDataHelper(Utils.Position.CV1_TYPE);
        swipeDataHelper[3] = new Utils.SwipeDataHelper(Utils.Position.CV1_TYPE);
    }

    /**
     * Connection handed to bindService; unbindService must get this same instance. If the service
     * comes back after a disconnect, Android calls onServiceConnected again, and that registers
     * the feedback callback once more.
     */
    private static ServiceConnection scv = new ServiceConnection() {
        public final void onServiceConnected(ComponentName name, IBinder service) {
            Log.i(TAG, "scv ServiceConnection Connected ");
            // asInterface wraps the raw binder in a proxy for the remote service interface.
            msCVService = CVControllerAIDLService.Stub.asInterface(service);
            // The flag is set before the callback is registered, so even if registration fails
            // below, the wrappers still forward their calls.
            msIsBinded = true;
            try {
                msCVService
                        .registerCallback(new ICVAIDLServiceCallback.Stub() {
                            public void feedbackMainControllerSerialNumChanged(
                                    int arg0) throws RemoteException {
                                if (bindback != null) {
                                    bindback.onMainControllerSerialNumChanged(arg0);
                                }
                            }

                            public void feedbackHandNessSerialNumChanged(
                                    int arg0) throws RemoteException {
                                if (bindback != null) {
                                    bindback.onHandNessChanged(arg0);
                                }
                            }
                            public void feedbackControllerStatus(int arg0)
                                    throws RemoteException {
                            }

                            public void feedbackControllerUnbind(int arg0)
                                    throws RemoteException {
                            }

                            public void feedbackControllerControllerSn(int arg0,
                                                                       String arg1) throws RemoteException {
                            }

                            public void feedbackControllerDeviceBleMac(int arg0,
                                                                       String arg1) throws RemoteException {
                            }

                            public void feedbackControllerCombinedKeyUnbind(
                                    int arg0) throws RemoteException {
                            }

                            public void feedbackControllerDeviceVersion(int arg0,
                                                                        String arg1) throws RemoteException {
                            }

                            public void feedbackControllerUniqueIdentifier(
                                    String arg0) throws RemoteException {

                            }

                            public void feedbackDeviceChannel(int arg0, int arg1)
                                    throws RemoteException {
                                if (bindback != null) {
                                    bindback.onCVChannelChanged(arg0, arg1);
                                }
                            }

                            public void feedbackControllerDeviceVersionSN(int arg0,
                                                                          String arg1) throws RemoteException {

                            }


                            public void feedbackOTAComplete(int arg0)
                                    throws RemoteException {
                            }


                            public void feedbackControllerOTAProgress(int arg0,
                                                                      int arg1, int arg2) throws RemoteException {

                            }


                            public void feedbackStationOTAErroCode(int arg0)
                                    throws RemoteException {

                            }


                            public void feedbackStationOTAProgress(int arg0)
                                    throws RemoteException {

                            }


                            public void feedbackControllerNDIVersion(int arg0,
                                                                     String arg1) throws RemoteException {

                            }


                            public void feedbackConnectStatus(int arg0, int arg1)
                                    throws RemoteException {
                                if (bindback != null) {
                                    bindback.controllerConnectStateChanged(arg0, arg1);
                                }
                            }


                            public void feedbackControllerBusyStatus(int arg0)
                                    throws RemoteException {

                            }


                            public void feedbackDeviceInfo(String arg0,
                                                           String arg1, int arg2) throws RemoteException {

                            }


                            public void feedbackControllerOTAStatusCode(int arg0,
                                                                        int arg1) throws RemoteException {

                            }


                            public void feedbackControllerOTAErroCode(int arg0,
                                                                      int arg1, int arg2) throws RemoteException {
                            }


                            public void feedbackControllerBlePacketLossRate(
                                    int arg0, float arg1) throws RemoteException {

                            }


                            public void feedbackControllerThreadStarted()
                                    throws RemoteException {
                                if (bindback != null) {
                                    bindback.onControllerThreadStarted();
                                }
                            }


                        });
            } catch (RemoteException e) {
                // A failed registration is only printed. bindSuccess below still runs, but no
                // feedback events will follow.
                e.printStackTrace();
            }
            if (bindback != null) {
                // bindSuccess is reported after registration has been attempted, so a listener may
                // call the wrappers at once.
                bindback.bindSuccess();
            }
        }

        public final void onServiceDisconnected(ComponentName name) {
            Log.i(TAG, "scv ServiceConnection Disconnected ");
            // Android calls this when the service process goes away. Clearing both fields makes
            // every wrapper return its default until a reconnect.
            msCVService = null;
            msIsBinded = false;
            if (bindback != null) {
                // bindback hears unbindSuccess only from here. unbindControllerService clears the
                // flags without calling any listener.
                bindback.unbindSuccess();
            }
        }
    };

    public static void SetCenterTransfer(float[] centerR, float[] centerT,
                                         int d) {
        // Every wrapper uses this same guard. It covers the time before the connection arrives,
        // after a disconnect and after unbindControllerService.
        if (msCVService != null && msIsBinded) {
            try {
                Log.d(TAG, "call client SetCenterTransfer");
                // centerR, centerT and d are passed on unchanged. When the service is unavailable,
                // the call is only logged.
                msCVService.SetCenterTransfer(centerR, centerT, d);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        } else {
            Log.d(TAG, "Can not SetCenterTransfer cause CvService not binded.");
        }
    }

    /**
     * set headpose rotation and prediction time
     */
    public static void SetHeadDataAndPreTime(float[] rotation,
                                             float prediction_TimeSeconds) {
        if (msCVService != null && msIsBinded) {
            try {
                msCVService.SetHeadDataAndPreTime(rotation,
                        prediction_TimeSeconds);
            } catch (RemoteException e) {
                // On a remote failure this does not print the exception. Instead it calls
                // SetCenterTransfer with a zero first array, the rotation as the second array and
                // 3 as d.
                SetCenterTransfer(new float[]{0, 0, 0}, rotation, 3);
            }

        } else {
            Log.d(TAG, "Can not SetHeadDataAndPreTime cause CvService not binded.");
        }
    }

    /**
     * The bind is asynchronous: the wrappers keep returning their defaults until
     * onServiceConnected runs later on the main thread. The context is also stored for
     * startLauncher.
     */
    public static void bindControllerService(Context context) {
        mContext = context;
        Intent intent = new Intent(ACTION_CONTROLLER_SERVICE);
        // The explicit package is needed because Android rejects binding a service through an
        // implicit intent that only names an action.
        intent.setPackage(CONTROLLER_SERVICE_PACKAGE_NAME);
        // OR-ing keeps msBindRequested true if an earlier bind succeeded and this one returns
        // false, so unbindControllerService still unbinds. BIND_AUTO_CREATE creates the service if
        // it is not already running.
        msBindRequested |= context.bindService(intent, scv, Context.BIND_AUTO_CREATE);
        Log.d(TAG, "Bind CVControllerAIDLService.");
    }

    public static void enterPairMode(int index) {
        if (msCVService != null && msIsBinded) {
            try {
                Log.d(TAG, "call client enterPairMode(" + index + ")");
                msCVService.enterPairMode(index);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        } else {
            Log.d(TAG, "Can not enterPairMode cause CvService not binded.");
        }
    }

    public static void enterUSBPairMode(String bleMac1, String bleMac2) {
        if (msCVService != null && msIsBinded) {
            try {
                Log.d(TAG, "call client enterUSBPairMode( bleMac1 " + bleMac1 +" bleMac2 "+bleMac2+ ")");
                msCVService.enterUSBPairMode(bleMac1, bleMac2);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        } else {
            Log.d(TAG, "Can not enterUSBPairMode cause CvService not binded.");
        }
    }

    public static boolean getBoundaryEnableStatus() {
        // Returns false only when either property reads exactly 0. A missing or non-numeric
        // property reads as -1 and counts as enabled. Example: values -1 and 1 give true, while 1
        // and 0 give false.
        if (getSystemProp("persist.pvrcon.seethrough.enable") == 0) {
            return false;
        } else if (getSystemProp("pvr.config.seethrough.enable") == 0) {
            return false;
        }
        return true;
    }

    public static int getCV2ControllerConnectionState(int CtrIndex) {
        if (msCVService != null && msIsBinded) {
            try {
                // Returns the service's value directly, or -1 when not bound or when the remote
                // call throws.
                return msCVService.getCV2ControllerConnectionState(CtrIndex);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        } else {
            Log.d(TAG, "Can not get connectstate cause CvService not binded.");
        }
        return -1;
    }

    public static int[] getCV2ControllerKeyEvent(int CtrIndex) {
        // Falls back to four zeros when not bound or on a remote error.
        // getControllerKeyEventUnityExt appends this array to the key event, so its length matters
        // there.
        int[] keyEvent = new int[] { 0, 0, 0, 0 };
        if (msCVService != null && msIsBinded) {
            try {
                keyEvent = msCVService.getCV2ControllerKeyEvent(CtrIndex);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return keyEvent;
    }

    public static float[] getController6dofPose(int CtrIndex) {
        // Seven zeros are returned when the service is unavailable or throws.
        float[] state = { 0, 0, 0, 0, 0, 0, 0 };
        if (msCVService != null && msIsBinded) {
            try {
                state = msCVService.getController6dofPose(CtrIndex);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return state;
    }

    public static long getController6dofPoseTime(int CtrIndex) {
        if (msCVService != null && msIsBinded) {
            try {
                // The service's timestamp is returned as it is, and -1 stands for no timestamp.
                return msCVService.getController6dofPoseTime(CtrIndex);
                /* Get controller 6dofpose latest timestamp */
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not get getController6dofPoseTime cause CvService not binded.");
        }
        return -1;
    }

    public static int getControllerAbility(int CtrIndex) {
        if (msCVService != null && msIsBinded) {
            try {
                // Unlike most int queries in this class, the fallback here is 0 rather than -1.
                return msCVService.GetControllerDofAbilityState(CtrIndex);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not getcontrollerdofability cause CvService not binded.");
        }
        return 0;

    }

    public static float[] getControllerAcceleration(int CtrIndex) {
        if (msCVService != null && msIsBinded) {
            try {
                // Returns the service's array directly, or a fresh three-zero array otherwise.
                return msCVService.getControllerAcceleration(CtrIndex);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not get acc cause CvService not binded.");
        }
        return new float[]{0, 0, 0};
    }

    public static float[] getControllerAngularVelocity(int CtrIndex) {
        if (msCVService != null && msIsBinded) {
            try {
                return msCVService.getControllerAngularVelocity(CtrIndex);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not get gyro cause CvService not binded.");
        }
        return new float[]{0, 0, 0};
    }

    public static int getControllerBindingState(int CtrIndex) {
        // Stays -1 unless the service answers.
        int mBindingState = -1;
        if (msCVService != null && msIsBinded) {
            try {
                mBindingState = msCVService.getControllerBindingState(CtrIndex);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        } else {
            Log.d(TAG, "Can not get ControllerBindingState cause CvService not binded.");
        }
        return mBindingState;
    }

    public static int getControllerChannel(int CtrIndex) {
        if (msCVService != null && msIsBinded) {
            try {
                // Makes the same remote call as getCtrChannel, but catches every Exception rather
                // than only RemoteException, so a runtime failure in the call also yields -1.
                return msCVService.getCtrChannel(CtrIndex);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            Log.d(TAG, "Can not getControllerChannel cause CvService not binded.");
        }
        return -1;
    }

    // Maps a touched pad region to 1 (right), 2 (left), 3 (low y), 4 (high y), 0 otherwise.
    private static int getControllerClickEvent(int TouchType, int positionX,
                                               int positionY) {
        // Without a touch, the position is ignored. The regions are checked in order and share
        // their 82 and 172 borders, so the first match wins. Example: (172, 100) gives 1, (82,
        // 100) gives 2, (100, 82) gives 3, and the centre (100, 100) gives 0.
        if (TouchType == 0) {
            return 0;
        }
        if ((positionX >= 172) && (positionX <= 255)) {
            if ((positionY >= 82) && (positionY <= 172)) {
                return 1;
            }
        }
        if ((positionX >= 0) && (positionX <= 82)) {
            if ((positionY >= 82) && (positionY <= 172)) {
                return 2;
            }
        }
        if ((positionX >= 82) && (positionX <= 172)) {
            if ((positionY >= 0) && (positionY <= 82)) {
                return 3;
            }
        }
        if ((positionX >= 82) && (positionX <= 172)) {
            if ((positionY >= 172) && (positionY <= 255)) {
                return 4;
            }
        }
        return 0;
    }

    public static int getControllerConnectionState(int CtrIndex) {
        if (msCVService != null && msIsBinded) {
            try {
                // Returns -1 when not bound or when the remote call fails.
                return msCVService.getControllerConnectionState(CtrIndex);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        } else {
            Log.d(TAG, "Can not get connectstate cause CvService not binded.");
        }
        return -1;
    }

    public static float[] getControllerDistanceInfo(int controllerRole) {
        // Falls back to three zeros when the service is unavailable.
        float[] dis = new float[3];
        if (msCVService != null && msIsBinded) {
            try {
                dis = msCVService.getControllerDistanceInfo(controllerRole);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return dis;
    }

    public static float[] getControllerFixedSensorState(int CtrIndex) {
        // Same seven-zero fallback as the other sensor getters.
        float[] state = { 0, 0, 0, 0, 0, 0, 0 };
        if (msCVService != null && msIsBinded) {
            try {
                state = msCVService.getControllerFixedSensorState(CtrIndex);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return state;
    }

    public static int[] getControllerKeyEvent(int CtrIndex) {
        int[] keyEvent = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0 };
        if (msCVService != null && msIsBinded) {
            try {
                keyEvent = msCVService.getControllerKeyEvent(CtrIndex);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // Unlike the other array getters, a null reply from the service is replaced by nine zeros,
        // so callers of this method always get an array.
        if (keyEvent == null) {
            keyEvent = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0 };
            return keyEvent;
        }
        return keyEvent;
    }

    /**
     * Returns five flags per key (state, pressed, released, held for 500 ms,
     * released within 500 ms), followed by the swipe event and the click event.
     */
    public static int[] getControllerKeyEventUnityExt(int CtrIndex) {
        // Index 0 uses history row 0, and every other index uses row 1. Example: indexes 1 and 2
        // both use row 1.
        int con = CtrIndex != 0 ? 1 : 0;
        // Holds 13 keys times 5 flags, which is 65 entries, followed by the swipe code at 65 and
        // the click code at 66.
        int[] states = new int[67];
        // Nine zeros are used when not bound, so the layout below still holds.
        int[] keyEvent = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0};
        if (msCVService != null && msIsBinded) {
            try {
                keyEvent = msCVService.getControllerKeyEvent(CtrIndex);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // The trackpad array is fetched separately and placed after the key event entries.
        int[] trackpadKey = getCV2ControllerKeyEvent(CtrIndex);
        int[] tempState = new int[keyLength];
        // The key event goes first and the trackpad array after it. Together their lengths must
        // not exceed keyLength, and the 9 and 4 defaults fill it exactly.
        System.arraycopy(keyEvent, 0, tempState, 0, keyEvent.length);
        System.arraycopy(trackpadKey, 0, tempState, keyEvent.length, trackpadKey.length);
        // Entry 7 is reduced to 0 or 1 because the edge checks compare only against 0 and 1.
        // Example: 171 becomes 1 and 170 becomes 0.
        if (tempState[7] > 170) {
            tempState[7] = 1;
        } else {
            tempState[7] = 0;
        }
        int[][] keys = new int[keyLength][keyStates];
        for (int i = 0; i < keyLength; i++) {
            keys[i][0] = tempState[i];
            // Entries 0 and 1, which also feed the swipe and click codes as touch coordinates, get
            // only the state flag. So does the last key event entry, which is entry 8 when there
            // are nine entries.
            if (i != 0 && i != 1 && i != keyEvent.length - 1) {
                // Only plain 0 and 1 values form edges, so a change from 0 to 2 sets neither the
                // pressed nor the released flag.
                keys[i][1] = lastKeyState[con][i] == 0 && tempState[i] == 1 ? 1 : 0;
                keys[i][2] = lastKeyState[con][i] == 1 && tempState[i] == 0 ? 1 : 0;
                if (keys[i][1] == 1) {
                    // The press time starts the timer that the two checks below read.
                    keyDownTime[con][i] = System.currentTimeMillis();
                }
                long now = System.currentTimeMillis();
                // A release within 500 ms of a timed press sets the short-click flag. Example: a
                // key pressed at 1000 and found released by the poll at 1300 gets flag 4, and its
                // timer is cleared.
                if (keys[i][2] == 1 && keyDownTime[con][i] != 0 && now - keyDownTime[con][i] < 500) {
                    keyDownTime[con][i] = 0;
                    keys[i][4] = 1;
                } else if (keys[i][2] == 1 && keyDownTime[con][i] == 0) {
                    keys[i][2] = 1;
                    keyDownTime[con][i] = 0;
                }
                // Fires once, when a poll finds the timer at least 500 ms old, whether the key is
                // still held or this is the release poll. Example: pressed at 1000 and still down
                // at 1600 sets flag 3 and clears the timer, so the later release gives only flag
                // 2.
                if (keyDownTime[con][i] != 0 && now - keyDownTime[con][i] >= 500) {
                    keys[i][3] = 1;
                    keyDownTime[con][i] = 0;
                }
            }
        }
        // Saved after all edges are found, so the next poll compares against this one. If a press
        // and its release both fall between two polls, neither edge is seen.
        System.arraycopy(tempState, 0, lastKeyState[con], 0, keyLength);
        int tpSwipe = 0;
        // Type 4 selects the CV2 swipe logic. Any other value, including the fallback 3 that
        // getType returns when not bound, selects the CV1 logic. Both take entries 0 and 1 as x
        // and y.
        if (getType() == 4) {
            tpSwipe = getControllerSwipeEvent(keyEvent[0], keyEvent[1], con);
        } else {
            tpSwipe = getControllerSwipeEventCV1(keyEvent[0], keyEvent[1], con);
        }
        // Entry 4 serves as the touch flag, and a 0 there makes the click code 0.
        int tpState = getControllerClickEvent(keyEvent[4], keyEvent[0], keyEvent[1]);
        for (int i = 0; i < keyLength; i++) {
            for (int j = 0; j < keyStates; j++) {
                // Flags are laid out key by key, so flag j of key i sits at i * 5 + j. Example:
                // the held flag of key 3 is at 18.
                states[i * keyStates + j] = keys[i][j];
            }
        }
        // The two codes follow the 65 key flags, at 65 and 66.
        states[keyLength * keyStates] = tpSwipe;
        states[keyLength * keyStates + 1] = tpState;
        return states;
    }

    public static float[] getControllerLinearVelocity(int CtrIndex) {
        if (msCVService != null && msIsBinded) {
            try {
                // Returns the service's array directly, or three zeros otherwise.
                return msCVService.getControllerLinearVelocity(CtrIndex);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not get LinearVel cause CvService not binded.");
        }
        return new float[]{0, 0, 0};
    }

    public static int getControllerOtaUpdateProgress() {
        int mOTAProgress = -1;
        if (msCVService != null && msIsBinded) {
            try {
                Log.d(TAG, "call client getControllerOtaUpdateProgress");
                // -1 is kept as the progress when the service is unavailable.
                mOTAProgress = msCVService.getControllerOtaUpdateProgress();
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        } else {
            Log.d(TAG, "Can not getControllerOtaUpdateProgress cause CvService not binded.");
        }
        return mOTAProgress;

    }

    public static float[] getControllerSensorState(int CtrIndex) {

        float[] data = { 0, 0, 0, 0, 0, 0, 0 };
        if (msCVService != null && msIsBinded) {
            try {
                // Reads the sensor state without a rotation, with a seven-zero fallback.
                data = msCVService.getControllerSensorState(CtrIndex);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    public static float[] getControllerSensorState(int CtrIndex, float[] rotation) {
        float[] data = { 0, 0, 0, 0, 0, 0, 0 };
        if (msCVService != null && msIsBinded) {
            try {
                // This overload sends a rotation array to getControllerSensorData and uses the
                // same seven-zero fallback.
                data = msCVService.getControllerSensorData(CtrIndex, rotation);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    public static float[] getControllerSensorStatePredict(int CtrIndex, float[] rotation,
                                                          float timedelta) {

        float[] data = { 0, 0, 0, 0, 0, 0, 0 };


        if (msCVService != null && msIsBinded) {
            try {
                // rotation and timedelta go to the service's prediction call unchanged.
                data = msCVService.getControllerSensorDataPredict(CtrIndex, rotation, timedelta);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    public static float[] getControllerSensorStateWithHeadDataAndPreTime(
            int CtrIndex) {
        float[] data = { 0, 0, 0, 0, 0, 0, 0 };
        if (msCVService != null && msIsBinded) {
            try {
                data = msCVService
                        .getControllerSensorStateWithHeadDataAndPreTime(CtrIndex);
            } catch (RemoteException e) {
                // On a remote error this retries through getControllerSensorStateWithTransfer,
                // which checks the binding again and returns seven zeros if its own call also
                // fails.
                data = getControllerSensorStateWithTransfer(CtrIndex);
            }
        }
        return data;
    }

    public static float[] getControllerSensorStateWithTransfer(int CtrIndex) {
        float[] data = { 0, 0, 0, 0, 0, 0, 0 };
        if (msCVService != null && msIsBinded) {
            try {
                data = msCVService.getControllerSensorDataTransfer(CtrIndex);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    public static void getControllerSnCode(int index) {
        if (msCVService != null && msIsBinded) {
            try {
                Log.d(TAG, "call client getControllerSnCode(" + index + ")");
                // Only sends the request; this method returns nothing.
                msCVService.getControllerSn(index);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not resetHeadSensorForController cause CvService not binded.");
        }

    }

    public static int getControllerSwipeEvent(int Posx, int Posy, int mCtrIndex) {
        // Each call is one poll, so results depend on how often it runs. mCtrIndex must be 0 or 1
        // to use the CV2 slots, and getControllerKeyEventUnityExt passes its history row for it.
        Utils.Position currentPose = new Utils.Position(Posx, Posy, Utils.Position.CV2_TYPE);
        swipeDataHelper[mCtrIndex].touchPosition = currentPose;
        int swipeEvent = 0;
        // isZeroValue marks no touch, so a non-zero position means a touch is in progress.
        if (!swipeDataHelper[mCtrIndex].touchPosition.isZeroValue()) {
            // The first poll of a touch records the start time and down position. touchClock stops
            // later polls of the same touch from overwriting them.
            if (!swipeDataHelper[mCtrIndex].touchClock) {
                swipeDataHelper[mCtrIndex].startTime = System.currentTimeMillis();
                swipeDataHelper[mCtrIndex].touchDownPosition = swipeDataHelper[mCtrIndex].touchPosition;
                swipeDataHelper[mCtrIndex].touchClock = true;
            }
            swipeDataHelper[mCtrIndex].touchUpPosition = swipeDataHelper[mCtrIndex].touchPosition;
            // Edges are tested y first and then x, so a corner such as (240, 240) gives 4.
            // Reaching any edge sets rockerState, and from then on the central branch no longer
            // clears the direction, so sliding back inward keeps it.
            if (swipeDataHelper[mCtrIndex].touchUpPosition.y >= 225) {
                swipeDataHelper[mCtrIndex].swipeDirectionState = 4;
                swipeDataHelper[mCtrIndex].rockerState = true;
            } else if (swipeDataHelper[mCtrIndex].touchUpPosition.y <= 30) {
                swipeDataHelper[mCtrIndex].swipeDirectionState = 3;
                swipeDataHelper[mCtrIndex].rockerState = true;
            } else if (swipeDataHelper[mCtrIndex].touchUpPosition.x >= 225) {
                swipeDataHelper[mCtrIndex].swipeDirectionState = 1;
                swipeDataHelper[mCtrIndex].rockerState = true;
            } else if (swipeDataHelper[mCtrIndex].touchUpPosition.x <= 30) {
                swipeDataHelper[mCtrIndex].swipeDirectionState = 2;
                swipeDataHelper[mCtrIndex].rockerState = true;
            } else {
                if (!swipeDataHelper[mCtrIndex].rockerState) {
                    // Only a touch that never reached an edge has its direction cleared.
                    swipeDataHelper[mCtrIndex].swipeDirectionState = 0;
                }
            }
            // Repeat the edge direction while the touch rests at the pad's edge
            swipeDataHelper[mCtrIndex].rtime = (float)(swipeDataHelper[mCtrIndex].rtime - 0.015);
            // rtime drops by 0.015 per poll. After it is reset to 0.5, it takes 34 more polls to
            // reach 0 again, since 0.5 / 0.015 is about 33.3.
            if (swipeDataHelper[mCtrIndex].rtime <= 0) {
                swipeDataHelper[mCtrIndex].rtime = 0.5f;
                // When the timer fires at an edge, the code returns at once, with the same edge
                // order as above. When it fires mid-pad, execution falls through and returns 0,
                // with the timer already reset.
                if (swipeDataHelper[mCtrIndex].touchUpPosition.y >= 225) {
                    return 4;
                }
                if (swipeDataHelper[mCtrIndex].touchUpPosition.y <= 30) {
                    return 3;
                }
                if (swipeDataHelper[mCtrIndex].touchUpPosition.x >= 225) {
                    return 1;
                }
                if (swipeDataHelper[mCtrIndex].touchUpPosition.x <= 30) {
                    return 2;
                }
            }
            swipeEvent = 0;
        } else {
            // On the release poll, the stored direction is returned only when the recorded down
            // position is non-zero. reset() is then called before the next touch.
            swipeDataHelper[mCtrIndex].endTime = System.currentTimeMillis();
            if (!swipeDataHelper[mCtrIndex].touchDownPosition.isZeroValue()) {
                swipeEvent = swipeDataHelper[mCtrIndex].swipeDirectionState;
            }
            swipeDataHelper[mCtrIndex].reset();
        }
        return swipeEvent;
    }

    private static int getControllerSwipeEventCV1(int Posx, int Posy, int mCtrIndex) {
        int swipeEvent = 0;
        // Uses slots 2 and 3, which are built for CV1. Unlike the CV2 path, it reports nothing
        // while the finger is down, and a swipe is judged only on the release poll from the down
        // and last positions.
        Utils.Position currentPose = new Utils.Position(Posx, Posy, Utils.Position.CV1_TYPE);
        swipeDataHelper[2 + mCtrIndex].touchPosition = currentPose;
        if (!swipeDataHelper[2 + mCtrIndex].touchPosition.isZeroValue()) {
            if (!swipeDataHelper[2 + mCtrIndex].touchClock) {
                swipeDataHelper[2 + mCtrIndex].startTime = System.currentTimeMillis();
                swipeDataHelper[2 + mCtrIndex].touchDownPosition = swipeDataHelper[2 + mCtrIndex].touchPosition;
                swipeDataHelper[2 + mCtrIndex].touchClock = true;
            }
            swipeDataHelper[2 + mCtrIndex].touchUpPosition = swipeDataHelper[2 + mCtrIndex].touchPosition;
        } else {
            swipeDataHelper[2 + mCtrIndex].endTime = System.currentTimeMillis();
            // Only touches lasting at most 270 ms count. Example: a touch polled from 1000 to 1200
            // qualifies, while one from 1000 to 1300 gives 0.
            if (swipeDataHelper[2 + mCtrIndex].endTime
                    - swipeDataHelper[2 + mCtrIndex].startTime <= 270) {
                swipeDataHelper[2 + mCtrIndex].swipeData = swipeDataHelper[2 + mCtrIndex].touchUpPosition
                        .sub(swipeDataHelper[2 + mCtrIndex].touchDownPosition);
                // Both components must exceed 10 in magnitude before the orientation flags are
                // set. Otherwise the flags keep whatever values the helper already holds.
                if (Math.abs(swipeDataHelper[2 + mCtrIndex].swipeData.x) > 10) {
                    if (Math.abs(swipeDataHelper[2 + mCtrIndex].swipeData.y) > 10) {
                        float Division = ((float)
                                swipeDataHelper[2 + mCtrIndex].swipeData.y)
                                / swipeDataHelper[2 + mCtrIndex].swipeData.x;
                        // A ratio |y/x| of at least 1.732 sets isHorizontal; anything below sets
                        // isVertical, whatever the signs. Examples: (15, 50) gives 3.33, so 4;
                        // (30, 15) gives 0.5, so 1; (20, -40) gives 2.0, so 3.
                        if (Math.abs(Division) >= 1.732) {
                            swipeDataHelper[2 + mCtrIndex].isVertical = false;
                            swipeDataHelper[2 + mCtrIndex].isHorizontal = true;
                        } else {
                            swipeDataHelper[2 + mCtrIndex].isVertical = true;
                            swipeDataHelper[2 + mCtrIndex].isHorizontal = false;
                        }
                    }
                }
                // The flag names are used as they stand: isVertical leads to the x-based codes 1
                // and 2, and isHorizontal leads to the y-based codes 4 and 3.
                if (swipeDataHelper[2 + mCtrIndex].swipeData.x > 0
                    && swipeDataHelper[2 + mCtrIndex].isVertical) {
                    swipeEvent = 1;
                } else if (swipeDataHelper[2 + mCtrIndex].swipeData.x < 0
                            && swipeDataHelper[2 + mCtrIndex].isVertical) {
                    swipeEvent = 2;
                } else if (swipeDataHelper[2 + mCtrIndex].swipeData.y > 0
                            && swipeDataHelper[2 + mCtrIndex].isHorizontal) {
                    swipeEvent = 4;
                } else if (swipeDataHelper[2 + mCtrIndex].swipeData.y < 0
                            && swipeDataHelper[2 + mCtrIndex].isHorizontal) {
                    swipeEvent = 3;
                }
            }
            // reset() runs after every release, whether or not the touch qualified.
            swipeDataHelper[2 + mCtrIndex].reset();
        }
        return swipeEvent;
    }

    public static void getControllerUniqueID() {
        if (msCVService != null && msIsBinded) {
            try {
                Log.d(TAG, "call client getControllerUniqueID");
                // Only sends the query; nothing is returned here.
                msCVService.queryUniqueIdentifier();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not getControllerUniqueID cause CvService not binded.");
        }
    }

    public static void getControllerVersionAndSN(int index) {
        if (msCVService != null && msIsBinded) {
            try {
                Log.d(TAG, "call client getControllerVersionAndSN");
                // Passes index on and returns nothing.
                msCVService.queryControllerVersionSN(index);                 
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not getControllerVersionAndSN cause CvService not binded.");
        }
    }

    public static int getCtrChannel(int CtrIndex) {
        int channel = -1;
        if (msCVService != null && msIsBinded) {
            try {
                // Stays -1 when not bound or on a remote error.
                channel = msCVService.getCtrChannel(CtrIndex);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not get getCtrChannel cause CvService not binded.");
        }
        return channel;
    }

    public static int getCtrlerPoseStateStatus(int CtrIndex) {
        if (msCVService != null && msIsBinded) {
            try {
                // Returns the service's status, or -1 otherwise.
                return msCVService.getCtrlerPoseStateStatus(CtrIndex);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not get CtrlerPoseStateStatus cause CvService not binded.");
        }
        return -1;

    }

    public static void getDeviceBleMac(int index) {
        if (msCVService != null && msIsBinded) {
            try {
                Log.d(TAG, "call client getDeviceBleMac(" + index + ")");
                // Only issues the request for this index.
                msCVService.getDeviceBleMac(index);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not getDeviceBleMac cause CvService not binded.");
        }
    }

    public static void getDeviceVersion(int index) {
        if (msCVService != null && msIsBinded) {
            try {
                Log.d(TAG, "call client getDeviceVersion(" + index + ")");
                // Only issues the request for this index.
                msCVService.getDeviceVersion(index);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not getDeviceVersion cause CvService not binded.");
        }
    }

    public static float[] getHeadSensorState() {
        if (msCVService != null && msIsBinded) {
            try {
                // Returns the service's array directly.
                return msCVService.getHeadSensorState();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not  getHeadSensorState cause CvService not binded.");
        }
        // The fallback has 1 as its fourth entry, unlike the all-zero fallbacks of the controller
        // getters.
        return new float[]{0, 0, 0, 1, 0, 0, 0};
    }

    public static int getMainControllerIndex() {
        int mainIndex = -1;
        if (msCVService != null && msIsBinded) {
            try {
                // -1 is kept when no main controller index could be read.
                mainIndex = msCVService.getMainControllerSerialNum();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not getMainControllerIndex cause CvService not binded.");
        }
        return mainIndex;

    }

    public static void getNDIVersion(int index) {
        if (msCVService != null && msIsBinded) {
            try {
                // Request only, with no logging on the bound path.
                msCVService.getNDIVersion(index);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not get getNDIVersion cause CvService not binded.");
        }
    }

    public static int getStationOtaUpdateProgress() {
        int mOTAProgress = -1;
        if (msCVService != null && msIsBinded) {
            try {
                Log.d(TAG, "call client getStationOtaUpdateProgress");
                // -1 is kept as the progress when the service is unavailable.
                mOTAProgress = msCVService.getStationOtaUpdateProgress();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not getStationOtaUpdateProgress cause CvService not binded.");
        }
        return mOTAProgress;
    }

    public static int getStationPairState() {
        int state = -1;
        if (msCVService != null && msIsBinded) {
            try {
                Log.d(TAG, "call client getStationPairState");
                // -1 is kept as the state when the service is unavailable.
                state = msCVService.getStationPairState();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not getStationPairState cause CvService not binded.");
        }
        return state;
    }

    // Reads an integer system property through the hidden SystemProperties class.
    private static int getSystemProp(String key) {
        // Starts at -1, so any failure, from a missing class to a non-integer string, leaves -1.
        int value = -1;
        try {
            // SystemProperties is not public API, so the class is found by name and its get(key,
            // default) is called by reflection. The receiver passed to invoke is ignored because
            // get is static.
            Class<?> clz = Class.forName("android.os.SystemProperties");
            Method get = clz.getMethod("get", String.class, String.class);
            // A missing property yields the default string "-1", which parses to -1 just like a
            // failure.
            String str = (String) get.invoke(clz, key, "-1");
            value = Integer.parseInt(str);
            Log.i(TAG, key + " is " + value);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Logs the final value in both the success and the failure cases.
            Log.i(TAG, "getSystemprop " + value);
        }
        return value;
    }

    public static int getType() {
        // 3 is returned when not bound or on any exception, and getControllerKeyEventUnityExt then
        // takes the CV1 swipe path.
        int type = 3;
        if (msCVService != null && msIsBinded) {
            try {
                type = msCVService.getType();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return type;
    }

    public static void interruptStationPairMode() {
        if (msCVService != null && msIsBinded) {
            try {
                Log.d(TAG, "call client interruptStationPairMode");
                msCVService.interruptPairMode();
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        } else {
            Log.d(TAG, "Can not interruptStationPairMode cause CvService not binded.");
        }
    }

    public static boolean isChargeing(int controllerRole) {
        if (msCVService != null && msIsBinded) {
            try {
                // false stands in for both "not charging" and "unknown".
                return msCVService.isChargeing(controllerRole);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not get isChargeing cause CvService not binded.");
        }
        return false;
    }

    public static boolean isControllerServiceExisted(Context context) {
        // Checks only the list of running services for the exact controller class and package. It
        // neither binds nor looks at msIsBinded.
        boolean isRunning = isServiceExisted(context,
                CONTROLLER_SERVICE_CLASS_NAME, CONTROLLER_SERVICE_PACKAGE_NAME);
        Log.d(TAG, "isServiceExist " + isRunning);
        return isRunning;
    }

    public static boolean isEnbleTrigger() {
        if (msCVService != null && msIsBinded) {
            try {
                return msCVService.isEnbleTrigger();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not get isEnbleTrigger cause CvService not binded.");
        }
        return false;

    }

    /**
     * Checks whether a service with the given class and package name is running.
     */
    public static boolean isServiceExisted(Context context, String className,
                                           String pageckName) {
        // Lists running services with no upper limit and returns on the first entry whose class
        // and package names both match exactly. An empty list gives false.
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningServiceInfo> rl = am
                .getRunningServices(Integer.MAX_VALUE);
        if (rl.size() <= 0) {
            return false;
        }
        for (int i = 0; i < rl.size(); i++) {
            RunningServiceInfo ri = rl.get(i);
            ComponentName cn = ri.service;
            if (cn.getClassName().equals(className)
                    && cn.getPackageName().equals(pageckName)) {
                Log.d(TAG, "Controller Service Class Name="
                        + cn.getClassName());
                Log.d(TAG, "Controller Service Package Name="
                        + cn.getPackageName());
                return true;
            }
        }

        return false;
    }

    public static void registerBindCallback(BindControllerCallback callback) {
        // Replaces any earlier listener, and passing null stops all forwarding.
        bindback = callback;
        Log.i(TAG, "register bind callback");
    }

    public static int resetChannel() {
        if (msCVService != null && msIsBinded) {
            try {
                // Returns the service's result, or -1 when not bound or on a remote error.
                return msCVService.resetChannel();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not  resetChannel cause CvService not binded.");
        }
        return -1;
    }

    public static void resetControllerSensorState(int CtrIndex) {
        if (msCVService != null && msIsBinded) {
            try {
                // Passes CtrIndex on and returns nothing.
                msCVService.resetControllerSensor(CtrIndex);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not reset cause CvService not binded.");
        }
    }

    public static void resetHeadSensorForController() {
        if (msCVService != null && msIsBinded) {
            try {
                // Takes no index and applies to whatever the service chooses.
                msCVService.resetHeadSensorForController();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not resetHeadSensorForController cause CvService not binded.");
        }

    }

    public static void resetStationPower() {
        if (msCVService != null && msIsBinded) {
            try {
                Log.d(TAG, "call client ResetStationPower");
                msCVService.resetStationPower();
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        } else {
            Log.d(TAG, "Can not ResetStationPower cause CvService not binded.");
        }
    }

    public static int setAllControllerChannel(int c, int m) {
        if (msCVService != null && msIsBinded) {
            try {
                // Returns the service's result, or -1 when not bound or on a remote error.
                return msCVService.setAllControllerChannel(c, m);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not  setAllControllerChannel cause CvService not binded.");
        }
        return -1;

    }

    public static int setControllerChannel(int c, int m) {
        if (msCVService != null && msIsBinded) {
            try {
                // Returns the service's result, or -1 when not bound or on a remote error.
                return msCVService.setControllerChannel(c, m);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not  setControllerChannel cause CvService not binded.");
        }
        return -1;
    }

    public static void setControllerShutdown(int index) {
        if (msCVService != null && msIsBinded) {
            try {
                Log.d(TAG, "call client setControllerShutdown(" + index + ")");
                msCVService.setControllerShutdown(index);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not setControllerShutdown cause CvService not binded.");
        }
    }

    public static void setControllerUnbind(int index) {
        if (msCVService != null && msIsBinded) {
            try {
                Log.d(TAG, "call client setControllerUnbind(" + index + ")");
                msCVService.setControllerUnbind(index);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not setControllerUnbind cause CvService not binded.");
        }
    }

    public static void setGameObjectCallback(String objectName) {
        unityObjectName = objectName;
        Log.d(TAG, "unityObjectName = " + unityObjectName);

    }

    public static void setIsEnbleHomeKey(boolean isEnble) {
        if (msCVService != null && msIsBinded) {
            try {
                // When not bound, this method does nothing at all, without the log line most
                // wrappers write.
                msCVService.setIsEnbleHomeKey(isEnble);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        }

    }

    public static void setMainController(int index) {
        if (msCVService != null && msIsBinded) {
            try {
                // index goes to setMainControllerSerialNum unchanged.
                msCVService.setMainControllerSerialNum(index);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        } else {
            Log.d(TAG, "Can not setMainController cause CvService not binded.");
        }

    }

    public static void setRFFixedFrequency(int freq) {
        if (msCVService != null && msIsBinded) {
            try {
                Log.d(TAG, "call client setRFFixedFrequency");
                msCVService.setRFFixedFrequency(freq);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not setRFFixedFrequency cause CvService not binded.");
        }
    }

    public static void setStationRestart() {
        if (msCVService != null && msIsBinded) {
            try {
                Log.d(TAG, "call client setStationRestart");
                msCVService.setStationRestart();
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        } else {
            Log.d(TAG, "Can not setStationRestart cause CvService not binded.");
        }

    }

    public static void setUnityVersion(String version) {
        if (msCVService != null && msIsBinded) {
            try {
                // Catches any Exception, so a runtime failure in the call is printed as well.
                msCVService.setUnityVersion(version);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not setUnityVersion cause CvService not binded.");
        }
    }

    public static void startBlePacketLossRate(int index) {
        if (msCVService != null && msIsBinded) {
            try {
                Log.d(TAG, "call client startBlePacketLossRate(" + index + ")");
                msCVService.startBlePacketLossRate(index);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not startBlePacketLossRate cause CvService not binded.");
        }
    }

    public static void startCV2ControllerOtaUpdate(int controllerIndex, int updateType, 
            String update) {
        if (msCVService != null && msIsBinded) {
            try {
                Log.d(TAG, "call client startCV2ControllerOtaUpdate(" + controllerIndex + ","
                        + updateType + ")");
                // controllerIndex, updateType and the update string are passed on unchanged.
                msCVService.startCV2ControllerOtaUpdate(
                        controllerIndex, updateType, update);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not startCV2ControllerOtaUpdate cause CvService not binded.");
        }
    }

    public static void startCV2PairingMode(int index) {
        if (msCVService != null && msIsBinded) {
            try {
                Log.d(TAG, "call client startParingMode");
                msCVService.startPairingMode(index);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        } else {
            Log.d(TAG, "Can not startParingMode cause CvService not binded.");
        }
    }

    public static void startCV2StationOtaUpdate(String update) {
        if (msCVService != null && msIsBinded) {
            try {
                Log.d(TAG, "call client startCV2StationOtaUpdate");
                msCVService.startCV2StationOtaUpdate(update);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not startCV2StationOtaUpdate cause CvService not binded.");
        }
    }

    public static void startControllerOtaUpdate(int controllerIndex, int updateType) {
        if (msCVService != null && msIsBinded) {
            try {
                Log.d(TAG, "call client startControllerOtaUpdate(" + controllerIndex + ","
                        + updateType + ")");
                msCVService.startControllerOtaUpdate(controllerIndex, updateType);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not startControllerOtaUpdate cause CvService not binded.");
        }
    }

    public static void startControllerThread(int controllerIndex, int workMode) {
        if (msCVService != null && msIsBinded) {
            try {
                Log.d(TAG, "call client startControllerThread(" + controllerIndex + ","
                        + workMode + ")");
                // controllerIndex and workMode are passed on unchanged.
                msCVService.startCVControllerThread(controllerIndex, workMode);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not startControllerThread cause CvService not binded.");
        }

    }

    public static void startLauncher() {
        Log.d(TAG, ">>>>>>>>>>>>>>>>>>>>>Launcher will be launched.");
        // Reads mContext, so bindControllerService or unbindControllerService must have run before
        // this.
        Intent home = new Intent(Intent.ACTION_MAIN, null);
        home.addCategory(Intent.CATEGORY_HOME);
        // NEW_TASK is required when an activity is started from a context that is not an activity,
        // such as an application or service context.
        home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        final Intent intent_home = new Intent(home);
        // The extra is put on a copy of the home intent.
        intent_home.putExtra(EXTRA_FROM_HOME_KEY, true);
        mContext.startActivity(intent_home);
    }

    public static void startStationOtaUpdate() {
        if (msCVService != null && msIsBinded) {
            try {
                Log.d(TAG, "call client startStationOtaUpdate");
                msCVService.startStationOtaUpdate();
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        } else {
            Log.d(TAG, "Can not startStationOtaUpdate cause CvService not binded.");
        }
    }

    public static void stopBlePacketLossRate(int index) {
        if (msCVService != null && msIsBinded) {
            try {
                Log.d(TAG, "call client stopBlePacketLossRate(" + index + ")");
                msCVService.stopBlePacketLossRate(index);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not stopBlePacketLossRate cause CvService not binded.");
        }
    }

    public static void stopCV2PairingMode(int index) {
        if (msCVService != null && msIsBinded) {
            try {
                Log.d(TAG, "call client stopParingMode");
                msCVService.stopPairingMode(index);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not stopParingMode cause CvService not binded.");
        }
    }

    public static void stopControllerThread(int controllerIndex, int workMode) {
        if (msCVService != null && msIsBinded) {
            try {
                Log.d(TAG, "call client stopControllerThread(" + controllerIndex + ","
                        + workMode + ")");
                // Mirrors startControllerThread, with the same two arguments.
                msCVService.stopCVControllerThread(controllerIndex, workMode);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not stopControllerThread cause CvService not binded.");
        }

    }

    public static void turnDownVolume(Context context) {
        // The AudioManager is cached from the first context passed in. Later contexts matter only
        // while the cache is still null.
        if (msAudioManager == null) {
            Log.d(TAG, " AudioManager is null and init it");
            msAudioManager = (AudioManager) context
                    .getSystemService(Context.AUDIO_SERVICE);
        }
        if (msAudioManager != null) {
            Log.d(TAG, " Volume Down ");
            // Lowers the music stream by one step and plays the feedback sound.
            msAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_LOWER, AudioManager.FLAG_PLAY_SOUND);
        } else {
            Log.d(TAG, "  AudioManager is NULL.");
        }
    }

    public static void turnUpVolume(Context context) {
        if (msAudioManager == null) {
            Log.d(TAG, " AudioManager is null and init it");
            msAudioManager = (AudioManager) context
                    .getSystemService(Context.AUDIO_SERVICE);
        }
        if (msAudioManager != null) {
            Log.d(TAG, " Volume Up ");
            // Raises the music stream by one step and plays the feedback sound.
            msAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_RAISE, AudioManager.FLAG_PLAY_SOUND);
        } else {
            Log.d(TAG, "  AudioManager is NULL.");
        }
    }

    public static void unbindControllerService(Context context) {
        // Stores the context just as bindControllerService does, so startLauncher keeps working
        // after an unbind.
        mContext = context;
        // This also undoes a bind still pending, or one whose service process died. Clearing
        // msIsBinded is what stops the wrappers, since no disconnect callback follows.
        if (msBindRequested) {
            // Android keeps a binding under the context that made it, so this should be the same
            // Context that was given to bindControllerService.
            context.unbindService(scv);
            msBindRequested = false;
            msIsBinded = false;
            Log.d(TAG, "unBind CVControllerAIDLService.");
        } else {
            Log.d(TAG, "CVControllerAIDLService already unbinded.");
        }
    }

    public static void vibrateCV2ControllerStrength(float modeindex, int controllerRole,
            int milliseconds) {
        Log.i(TAG, "vibrateCV2ControllerStrength called success");
        if (msCVService != null && msIsBinded) {
            try {
                // modeindex, controllerRole and milliseconds go to the service unchanged.
                msCVService.vibrateCV2ControllerStrength(modeindex, controllerRole,
                        milliseconds);
                Log.i(TAG, "vibrateCV2ControllerStrength ++++");
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        } else {
            Log.d(TAG, "Can not vibrateCV2ControllerStrength cause CvService not binded.");
        }
    }

    public static void vibrateControllerStrength(int controllerRole,
                                                 int milliseconds) {
        if (msCVService != null && msIsBinded) {
            try {
                // controllerRole and milliseconds go to the service unchanged.
                msCVService.vibrateControllerStrength(controllerRole,
                        milliseconds);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not vibrateControllerStrength cause CvService not binded.");
        }
    }


}
