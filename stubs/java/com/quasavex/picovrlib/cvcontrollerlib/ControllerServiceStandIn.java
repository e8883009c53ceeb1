/*
 * Each index argument picks one of two controller slots, 0 or 1, and any other index throws
 * ArrayIndexOutOfBoundsException. Array results are fresh copies, so a caller cannot change the
 * held state. Callbacks go to every registered callback in the order they were registered, on the
 * calling thread, and one registered twice is called twice. A RemoteException from one callback is
 * printed and the loop goes on. Among the headset's setters only setConnectState calls back;
 * setBattery and setKey change state silently, which the next getControllerKeyEvent shows.
 */
package com.quasavex.picovrlib.cvcontrollerlib;

import android.os.RemoteException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the headset's controller service (another app, bound through the action
 * com.quasavex.picovrlib.cvcontrollerlib.CVControllerAIDLService). It holds two controllers' state,
 * which its own setters change (the headset's part: connection, battery, keys), calls back every
 * registered callback when that state changes, and answers the client's queries from it.
 */
public class ControllerServiceStandIn extends CVControllerAIDLService.Stub {
    /** Index 8 of the key-event array is the battery level. */
    public static final int KEY_BATTERY = 8;

    private final List<ICVAIDLServiceCallback> callbacks = new CopyOnWriteArrayList<>();
    private final int[] connectState = new int[2];
    private final int[][] keyEvents = new int[2][9];
    private final int[][] cv2KeyEvents = new int[2][4];
    private final float[][] pose = {{0, 0, 0, 1, 0, 0, 0}, {0, 0, 0, 1, 0, 0, 0}};
    private final float[][] acceleration = new float[2][3];
    private final float[][] angularVelocity = new float[2][3];
    private final int[] channel = new int[2];
    private final int[] ability = {1, 1};
    private int mainController;
    private int type = 3;
    private int otaProgress;
    private float[] headRotation = {0, 0, 0, 1};
    /** The last command the client sent, as "name args". */
    public volatile String lastCommand;

    // ---- the headset's part: state changes, each called back ----

    public void setConnectState(int index, int state) {
        connectState[index] = state;
        for (ICVAIDLServiceCallback callback : callbacks) {
            call(() -> callback.feedbackConnectStatus(index, state));
        }
    }

    public void setBattery(int index, int level) {
        keyEvents[index][KEY_BATTERY] = level;
    }

    /** Sets one value of a controller's key-event array (home, app, click, volume, trigger...). */
    public void setKey(int index, int key, int value) {
        keyEvents[index][key] = value;
    }

    // ---- the client's calls ----

    @Override
    public void registerCallback(ICVAIDLServiceCallback callback) {
        callbacks.add(callback);
    }

    @Override
    public void SetCenterTransfer(float[] centerR, float[] centerT, int d) {
        lastCommand = "SetCenterTransfer " + d;
    }

    @Override
    public void SetHeadDataAndPreTime(float[] rotation, float predictionTimeSeconds) {
        headRotation = rotation.clone();
    }

    @Override
    public void enterPairMode(int index) {
        lastCommand = "enterPairMode " + index;
    }

    @Override
    public void enterUSBPairMode(String bleMac1, String bleMac2) {
        lastCommand = "enterUSBPairMode " + bleMac1 + " " + bleMac2;
    }

    @Override
    public int getCV2ControllerConnectionState(int ctrIndex) {
        return connectState[ctrIndex];
    }

    @Override
    public int[] getCV2ControllerKeyEvent(int ctrIndex) {
        return cv2KeyEvents[ctrIndex].clone();
    }

    @Override
    public float[] getController6dofPose(int ctrIndex) {
        return pose[ctrIndex].clone();
    }

    @Override
    public long getController6dofPoseTime(int ctrIndex) {
        return System.nanoTime();
    }

    @Override
    public int GetControllerDofAbilityState(int ctrIndex) {
        return ability[ctrIndex];
    }

    @Override
    public float[] getControllerAcceleration(int ctrIndex) {
        return acceleration[ctrIndex].clone();
    }

    @Override
    public float[] getControllerAngularVelocity(int ctrIndex) {
        return angularVelocity[ctrIndex].clone();
    }

    @Override
    public int getControllerBindingState(int ctrIndex) {
        return connectState[ctrIndex];
    }

    @Override
    public int getCtrChannel(int ctrIndex) {
        return channel[ctrIndex];
    }

    @Override
    public int getControllerConnectionState(int ctrIndex) {
        return connectState[ctrIndex];
    }

    @Override
    public float[] getControllerDistanceInfo(int controllerRole) {
        float[] p = pose[controllerRole];
        // Positions start at 0, and resetControllerSensor keeps them, so the length of indices
        // 4..6 gives [0].
        return new float[]{(float) Math.sqrt(p[4] * p[4] + p[5] * p[5] + p[6] * p[6])};
    }

    @Override
    public float[] getControllerFixedSensorState(int ctrIndex) {
        return pose[ctrIndex].clone();
    }

    @Override
    public int[] getControllerKeyEvent(int ctrIndex) {
        return keyEvents[ctrIndex].clone();
    }

    @Override
    public float[] getControllerLinearVelocity(int ctrIndex) {
        return new float[3];
    }

    @Override
    public int getControllerOtaUpdateProgress() {
        return otaProgress;
    }

    @Override
    public float[] getControllerSensorState(int ctrIndex) {
        return pose[ctrIndex].clone();
    }

    @Override
    public float[] getControllerSensorData(int ctrIndex, float[] rotation) {
        headRotation = rotation == null ? null : rotation.clone();
        return pose[ctrIndex].clone();
    }

    @Override
    public float[] getControllerSensorDataPredict(int ctrIndex, float[] rotation, float timedelta) {
        headRotation = rotation.clone();
        return pose[ctrIndex].clone();
    }

    @Override
    public float[] getControllerSensorStateWithHeadDataAndPreTime(int ctrIndex) {
        return pose[ctrIndex].clone();
    }

    @Override
    public float[] getControllerSensorDataTransfer(int ctrIndex) {
        return pose[ctrIndex].clone();
    }

    @Override
    public void getControllerSn(int index) {
        for (ICVAIDLServiceCallback callback : callbacks) {
            call(() -> callback.feedbackControllerControllerSn(index, "SN-" + index));
        }
    }

    @Override
    public void queryUniqueIdentifier() {
        for (ICVAIDLServiceCallback callback : callbacks) {
            call(() -> callback.feedbackControllerUniqueIdentifier("station"));
        }
    }

    @Override
    public void queryControllerVersionSN(int index) {
        for (ICVAIDLServiceCallback callback : callbacks) {
            call(() -> callback.feedbackControllerDeviceVersionSN(index, "1.0|SN-" + index));
        }
    }

    @Override
    public int getCtrlerPoseStateStatus(int ctrIndex) {
        return connectState[ctrIndex];
    }

    @Override
    public void getDeviceBleMac(int index) {
        for (ICVAIDLServiceCallback callback : callbacks) {
            call(() -> callback.feedbackControllerDeviceBleMac(index, "00:00:00:00:00:0" + index));
        }
    }

    @Override
    public void getDeviceVersion(int index) {
        for (ICVAIDLServiceCallback callback : callbacks) {
            call(() -> callback.feedbackControllerDeviceVersion(index, "1.0"));
        }
    }

    @Override
    public float[] getHeadSensorState() {
        // The orientation is the last head rotation given, and the position part is always zero.
        return new float[]{headRotation[0], headRotation[1], headRotation[2], headRotation[3], 0, 0, 0};
    }

    @Override
    public int getMainControllerSerialNum() {
        return mainController;
    }

    @Override
    public void getNDIVersion(int index) {
        lastCommand = "getNDIVersion " + index;
    }

    @Override
    public int getStationOtaUpdateProgress() {
        return otaProgress;
    }

    @Override
    public int getStationPairState() {
        // This is the bitwise OR of both slots: states 0 and 2 give 2, so the result is nonzero
        // when either slot is nonzero.
        return connectState[0] | connectState[1];
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public void interruptPairMode() {
        lastCommand = "interruptPairMode";
    }

    @Override
    public boolean isChargeing(int controllerRole) {
        return false;
    }

    @Override
    public boolean isEnbleTrigger() {
        return true;
    }

    @Override
    public int resetChannel() {
        channel[0] = channel[1] = 0;
        return 0;
    }

    @Override
    public void resetControllerSensor(int ctrIndex) {
        // Only the rotation goes back to identity; the position at indices 4..6 is kept.
        pose[ctrIndex] = new float[]{0, 0, 0, 1, pose[ctrIndex][4], pose[ctrIndex][5], pose[ctrIndex][6]};
    }

    @Override
    public void resetHeadSensorForController() {
        headRotation = new float[]{0, 0, 0, 1};
    }

    @Override
    public void resetStationPower() {
        lastCommand = "resetStationPower";
    }

    @Override
    public int setAllControllerChannel(int c, int m) {
        channel[0] = channel[1] = c;
        return 0;
    }

    @Override
    public int setControllerChannel(int c, int m) {
        // Only the main controller's slot changes, and the second argument is ignored.
        channel[mainController] = c;
        return 0;
    }

    @Override
    public void setControllerShutdown(int index) {
        setConnectState(index, 0);
    }

    @Override
    public void setControllerUnbind(int index) {
        setConnectState(index, 0);
        for (ICVAIDLServiceCallback callback : callbacks) {
            call(() -> callback.feedbackControllerUnbind(index));
        }
    }

    @Override
    public void setIsEnbleHomeKey(boolean isEnble) {
        lastCommand = "setIsEnbleHomeKey " + isEnble;
    }

    @Override
    public void setMainControllerSerialNum(int index) {
        mainController = index;
        for (ICVAIDLServiceCallback callback : callbacks) {
            call(() -> callback.feedbackMainControllerSerialNumChanged(index));
        }
    }

    @Override
    public void setRFFixedFrequency(int freq) {
        lastCommand = "setRFFixedFrequency " + freq;
    }

    @Override
    public void setStationRestart() {
        lastCommand = "setStationRestart";
    }

    @Override
    public void setUnityVersion(String version) {
        lastCommand = "setUnityVersion " + version;
    }

    @Override
    public void startBlePacketLossRate(int index) {
        for (ICVAIDLServiceCallback callback : callbacks) {
            call(() -> callback.feedbackControllerBlePacketLossRate(index, 0f));
        }
    }

    @Override
    public void startCV2ControllerOtaUpdate(int controllerIndex, int updateType, String update) {
        startControllerOtaUpdate(controllerIndex, updateType);
    }

    @Override
    public void startPairingMode(int index) {
        lastCommand = "startPairingMode " + index;
    }

    @Override
    public void startCV2StationOtaUpdate(String update) {
        startStationOtaUpdate();
    }

    @Override
    public void startControllerOtaUpdate(int controllerIndex, int updateType) {
        // Completion is reported at once: each callback gets progress 100 and then
        // feedbackOTAComplete(0). The CV2 variant routes here and ignores its update string.
        otaProgress = 100;
        for (ICVAIDLServiceCallback callback : callbacks) {
            call(() -> callback.feedbackControllerOTAProgress(controllerIndex, updateType, 100));
            call(() -> callback.feedbackOTAComplete(0));
        }
    }

    @Override
    public void startCVControllerThread(int controllerIndex, int workMode) {
        for (ICVAIDLServiceCallback callback : callbacks) {
            call(callback::feedbackControllerThreadStarted);
        }
    }

    @Override
    public void startStationOtaUpdate() {
        otaProgress = 100;
        for (ICVAIDLServiceCallback callback : callbacks) {
            call(() -> callback.feedbackStationOTAProgress(100));
        }
    }

    @Override
    public void stopBlePacketLossRate(int index) {
        lastCommand = "stopBlePacketLossRate " + index;
    }

    @Override
    public void stopPairingMode(int index) {
        lastCommand = "stopPairingMode " + index;
    }

    @Override
    public void stopCVControllerThread(int controllerIndex, int workMode) {
        lastCommand = "stopCVControllerThread " + controllerIndex + " " + workMode;
    }

    @Override
    public void vibrateCV2ControllerStrength(float modeindex, int controllerRole, int milliseconds) {
        lastCommand = "vibrate " + controllerRole + " " + milliseconds + " ms";
    }

    @Override
    public void vibrateControllerStrength(int controllerRole, int milliseconds) {
        lastCommand = "vibrate " + controllerRole + " " + milliseconds + " ms";
    }

    private interface Call {
        void run() throws RemoteException;
    }

    private static void call(Call call) {
        try {
            call.run();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
