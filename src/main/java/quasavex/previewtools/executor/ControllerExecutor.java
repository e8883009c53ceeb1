/*
 * A single shared instance binds to the controller service through CVControllerManager and caches
 * its main and sub controllers. initialize() registers this object as listener, turns off
 * autoUpdate, enables 6DoF for both controllers and binds. Bind success and every connection,
 * main-controller or channel change route to initController, which refetches both controllers and
 * marks the object initialized. Connection queries combine the cached controller with
 * ControllerClient's state for slot 0 (left, main) or slot 1 (right, sub). stopBindService only
 * unbinds, while release also detaches the listener and drops the manager and the shared instance.
 */
package quasavex.previewtools.executor;

import com.quasavex.cvclient.CVController;
import com.quasavex.cvclient.CVControllerListener;
import com.quasavex.cvclient.CVControllerManager;
import com.quasavex.picovrlib.cvcontrollerclient.ControllerClient;

import quasavex.previewtools.PicoStreamApplication;
import quasavex.previewtools.util.PicoLogUtils;

public class ControllerExecutor implements CVControllerListener {

    /**
     * Connection-state values compared against what ControllerClient.getControllerConnectionState
     * returns; any other value counts as not connected.
     */
    public static final int CONTROLLER_UNCONNECTED = 0;
    public static final int CONTROLLER_CONNECTED = 1;
    /**
     * Slot indexes passed to ControllerClient; left is paired with mainController and right with
     * subController.
     */
    public static final int TYPE_CONTROLLER_LEFT = 0;
    public static final int TYPE_CONTROLLER_RIGHT = 1;
    private static ControllerExecutor controllerExecutor;

    private CVControllerManager controllerManager;
    private CVController mainController;
    private CVController subController;
    /**
     * Set to true only by initController, after both controllers are fetched; cleared by a bind
     * failure, stopBindService and release.
     */
    private boolean isInitialized;

    /**
     * Lazily creates the instance with a second check under the class lock, so threads racing on
     * the first call share one object; after release() clears it, the next call builds a fresh one
     * with no manager.
     */
    public static ControllerExecutor getInstance() {
        if (controllerExecutor == null) {
            synchronized (ControllerExecutor.class) {
                if (controllerExecutor == null) {
                    controllerExecutor = new ControllerExecutor();
                }
            }
        }
        return controllerExecutor;
    }


    private ControllerExecutor() {

    }

    /**
     * An existing manager is reused, so a call after stopBindService rebinds the same object. The
     * listener is set before bindService so the bind callbacks reach this instance, and
     * isInitialized stays false until one of them runs initController.
     */
    public void initialize() {
        PicoLogUtils.d("initialize controller service in ControllerExecutor");
        if (controllerManager == null) {
            controllerManager = new CVControllerManager(PicoStreamApplication.getInstance());
        }

        controllerManager.setListener(this);
        controllerManager.autoUpdate = false;
        controllerManager.enable6Dof(true, true);
        controllerManager.bindService();

    }

    /**
     * Keeps the manager and the cached controllers, so initialize() can bind the same manager
     * again.
     */
    public void stopBindService() {
        PicoLogUtils.d("stopBindService controller service in ControllerExecutor");

        isInitialized = false;

        if (controllerManager != null) {
            controllerManager.unbindService();
        }
    }

    /**
     * The listener is cleared before unbinding so later callbacks no longer reach this instance;
     * clearing the static field makes getInstance create a new object.
     */
    public void release() {
        PicoLogUtils.d("release controller service in ControllerExecutor");

        isInitialized = false;
        mainController = null;
        subController = null;

        if (controllerManager != null) {
            controllerManager.setListener(null);
            controllerManager.unbindService();
            controllerManager = null;
        }

        controllerExecutor = null;
    }

    /**
     * True only if initController has cached a main controller and ControllerClient reports slot 0
     * as 1; state 0 or any other value gives false.
     */
    public boolean isLeftControllerConnected() {
        return mainController != null && ControllerClient.getControllerConnectionState(TYPE_CONTROLLER_LEFT) == CONTROLLER_CONNECTED;
    }

    public boolean isRightControllerConnected() {
        return subController != null && ControllerClient.getControllerConnectionState(TYPE_CONTROLLER_RIGHT) == CONTROLLER_CONNECTED;

    }

    /**
     * The version string is set on every call before reading; when connected, element 8 of slot
     * 0's key-event array is returned, otherwise 0, so callers cannot tell a disconnected
     * controller from a reading of 0.
     */
    public int getLeftControllerBattery() {
        ControllerClient.setUnityVersion("2.8.0.1");
        if (isLeftControllerConnected()) {
            return ControllerClient.getControllerKeyEvent(TYPE_CONTROLLER_LEFT)[8];
        }
        return 0;
    }

    /**
     * Same steps as the left getter, with slot 1 and the sub controller.
     */
    public int getRightControllerBattery() {
        ControllerClient.setUnityVersion("2.8.0.1");
        if (isRightControllerConnected()) {
            return ControllerClient.getControllerKeyEvent(TYPE_CONTROLLER_RIGHT)[8];
        }
        return 0;
    }


    @Override
    public void onBindSuccess() {
        PicoLogUtils.d("onBindSuccess");
        ControllerClient.setUnityVersion("2.8.0.1");
        initController();
    }

    /**
     * Only the flag is cleared; controllers cached by an earlier binding stay in place.
     */
    @Override
    public void onBindFail() {
        PicoLogUtils.d("onBindFail");
        isInitialized = false;
    }

    @Override
    public void onThreadStart() {
        PicoLogUtils.d("onThreadStart");
    }

    /**
     * Connection, main-controller and channel changes all re-run initController, so the cached
     * references follow the manager's current assignment.
     */
    @Override
    public void onConnectStateChanged(int serialNum, int connectState) {
        PicoLogUtils.d("onConnectStateChanged serialNum : " + serialNum + ",connectState = " + connectState);
        initController();
    }

    @Override
    public void onMainControllerChanged(int serialNum) {
        PicoLogUtils.d("onConnectStateChanged serialNum " + serialNum);
        initController();
    }

    @Override
    public void onChannelChanged(int channelId, int channelState){
        initController();
    }



    /**
     * If release() cleared the manager, a new one is created here without a listener or a binding.
     * Both controllers are fetched again on every call and their home key is turned off before the
     * flag is set.
     */
    private void initController() {
        if (controllerManager == null) {
            controllerManager = new CVControllerManager(PicoStreamApplication.getInstance());
        }
        mainController = controllerManager.getMainController();
        subController = controllerManager.getSubController();
        mainController.CVControllerSetIsEnbleHomeKey(false);
        subController.CVControllerSetIsEnbleHomeKey(false);
        isInitialized = true;
    }

    public boolean isInitialized(){
        return isInitialized;
    }
}
