package com.brilerel.vrlib;

/**
 * Stand-in for the VR runtime's native bridge (the headset's VR runtime is not rebuilt here).
 * It keeps what it is given (head sensor, controller data, arm-model parameters, CPU level) and
 * answers from it: it computes the arm-model poses, and the runtime's other answers (eye-tracking
 * support, the boundary dialog) are what the headset's part set, or the runtime's resting values
 * (the calls it only takes, such as the head tracker's start, do nothing). Loading it loads the
 * native stand-in (stubs/native), which holds the native methods of PvrClient and VRActivity.
 */
public class QuasavexSDK {
    static {
        System.loadLibrary("native-lib");
    }

    /** True while the Unity logo (loading screen) is up; the activities read and clear it. */
    public static boolean isunitylogo;
    /** The device's eye-tracking support level (0: none); the headset's part sets it. */
    public static int deviceTrackingStatus;
    /** The boundary dialog's state, -1 while it is not shown; the headset's part sets it. */
    public static int dialogState = -1;
    public static int cpuLevel;
    public static int displaysAdded;

    public static int GetDeviceTrackingStatus() {
        return deviceTrackingStatus;
    }

    public static void SetCpuLevel(int level) {
        cpuLevel = level;
    }

    public static void setSingleBuffer(int type) {
    }

    public static void disableBoundarySystem() {
    }

    public static int GetDialogState() {
        return dialogState;
    }

    /** This headset's runtime sets no configs: each reads 0. */
    public static int GetIntConfig(int id) {
        return 0;
    }

    public static void deInitConfigs() {
    }

    public static void nativeawStartHeadTracker() {
    }

    public static void nativeawStopHeadTracker() {
    }

    public static void nativeEnableDevice() {
    }

    public static void nativeDisableDevice() {
    }

    public static void PauseATWThread() {
    }

    public static void nativeDisplayAdded() {
        displaysAdded++;
    }

    public static String getSDKVersion() {
        return "stand-in";
    }

    private static float[] mainSensor = {0, 0, 0, 1, 0, 0, 0};
    private static float[] controllerOrientation = {0, 0, 0, 1};
    private static int handness = 1;
    private static float armModelD;
    private static float armModelE;
    private static float armModelF;
    private static final float[][] joints = new float[4][3];
    private static float neckHeight = 0.075f;

    /** Sets the head pose the runtime reports: x, y, z, w, px, py, pz, or null for no data. */
    public static void setMainSensor(float[] sensor) {
        mainSensor = sensor == null ? null : sensor.clone();
    }

    public static float[] GetMainSensor() {
        return mainSensor == null ? null : mainSensor.clone();
    }

    public static void resetSensorWithOption(int index, int resetRotation, int resetPosition) {
        if (resetRotation == 1) {
            mainSensor[0] = mainSensor[1] = mainSensor[2] = 0;
            mainSensor[3] = 1;
        }
        if (resetPosition == 1) {
            mainSensor[4] = mainSensor[5] = mainSensor[6] = 0;
        }
    }

    public static void setReinPosition(float x, float y, float z, float w, float px, float py, float pz,
                                       int hand, boolean valid, int keyEvent) {
    }

    public static void setControllerData(float[] orientation, float[] acceleration, float[] angularVelocity,
                                         int[] keyEvents) {
        controllerOrientation = orientation.clone();
    }

    public static void setArmModelParameter(int hand, int gazeType, float d, float e, float f) {
        handness = hand;
        armModelD = d;
        armModelE = e;
        armModelF = f;
    }

    /**
     * Shoulder beside the neck on the controller's side, elbow below it, then forearm and pointer
     * along the controller's forward axis (-z) turned by its orientation.
     */
    public static void calcArmModelParameters() {
        float side = handness == 0 ? -1 : 1;
        joints[3] = new float[]{0.15f * side + armModelD / 100f, -0.15f + armModelE / 100f, 0};
        joints[2] = add(joints[3], new float[]{0, -0.3f, 0});
        joints[1] = add(joints[2], rotate(controllerOrientation, new float[]{0, 0, -0.25f - armModelF / 1000f}));
        joints[0] = add(joints[1], rotate(controllerOrientation, new float[]{0, 0, -0.05f}));
    }

    public static void getPointerPose(float[] orientation, float[] position) {
        pose(0, orientation, position);
    }

    public static void getWristPose(float[] orientation, float[] position) {
        pose(1, orientation, position);
    }

    public static void getElbowPose(float[] orientation, float[] position) {
        pose(2, orientation, position);
    }

    public static void getShoulderPose(float[] orientation, float[] position) {
        pose(3, orientation, position);
    }

    public static float getUE3DofTrackingOriginPy() {
        return neckHeight;
    }

    private static void pose(int joint, float[] orientation, float[] position) {
        System.arraycopy(controllerOrientation, 0, orientation, 0, 4);
        System.arraycopy(joints[joint], 0, position, 0, 3);
    }

    private static float[] add(float[] a, float[] b) {
        return new float[]{a[0] + b[0], a[1] + b[1], a[2] + b[2]};
    }

    /** Turns v by the quaternion q (x, y, z, w). */
    private static float[] rotate(float[] q, float[] v) {
        float x = q[0], y = q[1], z = q[2], w = q[3];
        float tx = 2 * (y * v[2] - z * v[1]);
        float ty = 2 * (z * v[0] - x * v[2]);
        float tz = 2 * (x * v[1] - y * v[0]);
        return new float[]{v[0] + w * tx + (y * tz - z * ty), v[1] + w * ty + (z * tx - x * tz),
                v[2] + w * tz + (x * ty - y * tx)};
    }
}
