/*
 * Keeps two controller objects, left and right, in step with a controller service reached through
 * ControllerClient, and names one of them main and the other sub. bindService registers
 * bindCallback and binds. The callback posts messages to a main-thread Handler, which marks the
 * manager bound, starts the service's controller thread, tracks connection state and handedness,
 * and reassigns the main and sub roles. When the thread-start message arrives and autoUpdate is
 * on, an UpdateThread polls both controllers about every 10 ms and pushes their data to the SDK.
 * The sensor-state fields are static, so every instance shares them.
 */
package com.quasavex.cvclient;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.quasavex.picovrlib.cvcontrollerclient.BindControllerCallback;
import com.quasavex.picovrlib.cvcontrollerclient.ControllerClient;
import com.brilerel.vrlib.VrActivity;

public class CVControllerManager {
    private final String TAG = "CVControllerManager";
    /**
     * Message codes posted by bindCallback and dispatched by the handler's switch; each must stay
     * distinct.
     */
    private final int msgBindSuccess = 1001;
    private final int msgUnbindSuccess = 1002;
    private final int msgStateChange = 1003;
    private final int msgThreadStart = 1004;
    private final int msgMainCtrChanged = 1005;

    /**
     * Read only when the thread-start message is handled, so changing it later neither starts nor
     * stops a polling thread.
     */
    public boolean autoUpdate;
    /**
     * mainController and subController always point to one of leftController or rightController;
     * the handler swaps them on the main thread.
     */
    CVController mainController;
    CVController subController;
    CVController leftController;
    CVController rightController;


    public void setListener(CVControllerListener listener) {
        this.listener = listener;
    }


    /**
     * Becomes true only when the handler processes the bind-success message, and false again in
     * unbindService; it gates starting, stopping and unbinding.
     */
    boolean isBound;
    CVControllerListener listener;
    Context context;
    public static final int CV2_TYPE = 4;
    public static boolean is6dof = true;
    public static boolean isNeck = true;

    /**
     * Hold 1 or 0 and are passed to the service's start and stop calls; each constructor call
     * resets both to 1, which also affects any other instance.
     */
    public static int headSensorState;
    public static int handSensorState;


    UpdateThread updateThread;

    public CVControllerManager(Context context){
        this.context = context;
        isBound = false;
        autoUpdate = true;
        // Chained assignment, so main starts as the same object as left and sub as the same object
        // as right.
        mainController =  leftController = new CVController(this.context);
        subController = rightController = new CVController(this.context);

        // serialNum is the index later passed to getControllerAbility.
        leftController.serialNum = 0;
        rightController.serialNum = 1;

        leftController.setHandness(0);//左手为0，右手为1
        rightController.setHandness(1);//左手为0，右手为1


        headSensorState = 1;
        handSensorState = 1;


        leftController.setHandSensorState(handSensorState);
        rightController.setHandSensorState(handSensorState);
    }

    /**
     * Only stores the values; they take effect at the next thread start or bind success, and the
     * controllers' hand sensor state is refreshed only at bind success.
     */
    public void enable6Dof(boolean headsensor_state, boolean handsensor_state) {
        headSensorState = (headsensor_state ? 1 : 0);
        handSensorState = (handsensor_state ? 1 : 0);
    }

    public void isReal6Dof_and_Neck(boolean is6dof, boolean isneck) {
        CVControllerManager.is6dof = is6dof;
        CVControllerManager.isNeck = isneck;
    }

    public void SetIsEnbleHomeKey(boolean IsEnble) {
        leftController.CVControllerSetIsEnbleHomeKey(IsEnble);
        rightController.CVControllerSetIsEnbleHomeKey(IsEnble);
    }

    // CV绑定成功后，启动Controller相关的线程
    public void startControllerThread() {
        // Does nothing until the bind-success message has been handled; the callback is registered
        // again because stopControllerThread clears it.
        if(isBound) {
            leftController.updateConnectState();
            rightController.updateConnectState();

            ControllerClient.registerBindCallback(bindCallback);
            ControllerClient.startControllerThread(headSensorState, handSensorState);
        }
    }
    // 停止Controller相关的线程，并注销回调函数
    public void stopControllerThread() {
        // Stops the local polling loop before the service thread and clears the callback, but
        // leaves isBound true so startControllerThread can restart.
        if(isBound) {
            stopUpdateThread();
            ControllerClient.stopControllerThread(headSensorState, handSensorState);
            ControllerClient.registerBindCallback(null);
        }
    }

    public void bindService() {
        // isBound stays false until the handler sees bind success, because binding completes
        // asynchronously through bindCallback.
        if (!isBound && ControllerClient.isControllerServiceExisted(context)) {
            PLOG.I(TAG, "bindService enter");

            ControllerClient.registerBindCallback(bindCallback);
            ControllerClient.bindControllerService(context);
        } else {
            PLOG.I(TAG, "cvservice already binded");
        }
    }

    public void unbindService() {
        if (isBound) {
            PLOG.I(TAG, "unbindService enter");

            // Tears down in reverse order of setup: polling, service thread, callback, then the
            // binding itself, with isBound cleared last.
            stopUpdateThread();
            ControllerClient.stopControllerThread(headSensorState, handSensorState);
            ControllerClient.registerBindCallback(null);
            ControllerClient.unbindControllerService(context);
            isBound = false;
        } else {
            PLOG.I(TAG, "cvservice already unbinded");
        }
    }

    public CVController getLeftController() {
        return leftController;
    }

    public CVController getRightController() {
        return rightController;
    }

    public CVController getMainController() {
        return mainController;
    }

    public CVController getSubController() {
        return subController;
    }

    /**
     * Dropping the reference lets the next thread-start message create a new thread.
     */
    private void stopUpdateThread() {
        PLOG.I(TAG, "stopUpdateThread: autoUpdate is " + autoUpdate + " mThread is " + updateThread);
        // A thread started while autoUpdate was on is stopped even if autoUpdate is off now.
        if (updateThread != null) {
            // Clearing the flag lets the loop exit after its current pass, which may include one
            // 10 ms sleep; the thread is not joined.
            updateThread.threadFlag = false;
            updateThread = null;
        }
    }

    // 服务回调转发到主线程的handler处理
    private BindControllerCallback bindCallback = new BindControllerCallback()
    {
        // The listener is called right here, on the callback's thread, before the main thread has
        // set isBound. Without a listener nothing is reported.
        @Override
        public void bindSuccess() {
            // The bind-success message is queued for the main thread.
            handler.sendEmptyMessage(msgBindSuccess);
            if (listener != null) {
                listener.onBindSuccess();
            }
        }

        @Override
        public void controllerConnectStateChanged(int ind, int newState) {
            // obtainMessage takes a pooled Message; arg1 carries the controller index (0 left, 1
            // right) and arg2 the new state.
            Message msg = handler.obtainMessage();
            msg.what = msgStateChange;
            msg.arg1 = ind;
            msg.arg2 = newState;

            // Handled 50 ms later, so undelayed messages sent within that window, such as thread
            // start, are handled first.
            handler.sendMessageDelayed(msg, 50);
        }

        @Override
        public void unbindSuccess() {
            handler.sendEmptyMessage(msgUnbindSuccess);
        }

        @Override
        public void onHandNessChanged(int handness) {
            String str = "++++++++++  ";
            // Runs on the callback's thread, not through the handler. When neither controller
            // reports DISCONNECT, left gets 1 and right gets 0 whatever the argument. Otherwise
            // both controllers take the service's handness.
            boolean isbothConnect = !(leftController.getConnectState() == CVController.DISCONNECT || rightController.getConnectState() == CVController.DISCONNECT);
            if(isbothConnect) {//两个都连接
                leftController.setHandness(1);
                rightController.setHandness(0);
                str += "onHandNessChanged two controller connnect";
            }else {
                leftController.setHandness(handness);
                rightController.setHandness(handness);
                str += "onHandNessChanged one controller disconnnect";
            }
            PLOG.D(TAG, str);
        }

        @Override
        public void onMainControllerSerialNumChanged(int serialNum) {
            // arg1 carries the serial number, which the handler treats as a controller index.
            Message msg = handler.obtainMessage();
            msg.what = msgMainCtrChanged;
            msg.arg1 = serialNum;

            handler.sendMessage(msg);
        }

        @Override
        public void onControllerThreadStarted() {
            // Handling this message assigns the main and sub roles and may start polling.
            handler.sendEmptyMessage(msgThreadStart);
        }

        @Override
        public void onCVChannelChanged(int channelId, int channelState) {
            // Forwarded at once on the callback's thread, unlike the handler-routed events.
            if (listener != null) {
                listener.onChannelChanged(channelId, channelState);
            }
        }

    };


    /**
     * Bound to the main looper, so every case below runs on the UI thread in the order the
     * messages become due.
     */
    Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch(msg.what){
                case msgBindSuccess:
                    // Set here rather than in the callback, so startControllerThread and
                    // unbindService see true only after this message has run.
                    isBound = true;
                    PLOG.I(TAG, "bind success, isBind = " + isBound);
                    ControllerClient.setUnityVersion("2.8.0.0");//设置自己的SDK版本

                    // CV绑定成功后，启动Controller相关的线程
                    ControllerClient.startControllerThread(headSensorState, handSensorState);


                    // Pushes the sensor state current at bind time, including any change made
                    // through enable6Dof.
                    leftController.setHandSensorState(handSensorState);
                    rightController.setHandSensorState(handSensorState);
                    break;

                case msgUnbindSuccess:
                    PLOG.E(TAG, "unbind success, isBind = " + isBound);
                    // Runs the full teardown if isBound is still true, then reports onBindFail to
                    // the listener.
                    unbindService();
                    if(listener != null) {
                        listener.onBindFail();
                    }
                    break;
                case msgStateChange:
                    // The system handedness is used only in the CV2 branches below.
                    int handness = VrActivity.getPvrHandness(context);

                    PLOG.I(TAG, "controller state changed " + msg.arg1 + " " + msg.arg2);

                    // Example for the CV2 type: arg2 DISCONNECT while right is CONNECT, so both
                    // controllers take the system handness. Arg2 CONNECT gives left 1 and right 0.
                    // Any other state while right is not connected leaves handedness unchanged.
                    if (msg.arg1 == 0) { //ind 0:leftController; 1:rightController
                        leftController.updateConnectState();
                        // After refreshing the connect state from the client, the raw state from
                        // the message is also stored in state.
                        leftController.state = msg.arg2;

                        leftController.ability = ControllerClient.getControllerAbility(leftController.serialNum);


                        // Handedness on other controller types is changed here only for the CV2
                        // type.
                        if ( ControllerClient.getType() == CV2_TYPE ) {
                            if((msg.arg2 == CVController.DISCONNECT) && (rightController.getConnectState() == CVController.CONNECT)) {

                                    leftController.setHandness(handness);
                                    rightController.setHandness(handness);

                            }else if((msg.arg2 == CVController.CONNECT) || (rightController.getConnectState() == CVController.CONNECT)) {
                                leftController.setHandness(1);
                                rightController.setHandness(0);
                            }
                        }

                    } else if (msg.arg1 == 1) {
                        // Mirrors the left case, with the other controller's state checked
                        // instead.
                        rightController.updateConnectState();
                        rightController.state = msg.arg2;

                        rightController.ability = ControllerClient.getControllerAbility(rightController.serialNum);

                        if ( ControllerClient.getType() == CV2_TYPE) {
                            if((msg.arg2 == CVController.DISCONNECT) && (leftController.getConnectState() == CVController.CONNECT)) {
                                leftController.setHandness(handness);
                                rightController.setHandness(handness);
                            }else if((msg.arg2 == CVController.CONNECT) || (leftController.getConnectState() == CVController.CONNECT)){
                                leftController.setHandness(1);
                                rightController.setHandness(0);
                            }
                        }

                    }else {
                        PLOG.E(TAG, "error! msgStateChange arg1 = " + msg.arg1);
                    }

                    // The listener gets the raw index and state, even for an index that was logged
                    // as an error.
                    if(listener != null) {
                        listener.onConnectStateChanged(msg.arg1, msg.arg2);
                    }
                    break;
                case msgThreadStart:
                    PLOG.I(TAG, "controller thread started");

                    leftController.updateConnectState();
                    rightController.updateConnectState();

                    // mainIndex matters only outside the CV2 type.
                    int mainIndex = ControllerClient.getMainControllerIndex();
                    int mHandness = VrActivity.getPvrHandness(context);

                    // On CV2 the roles are fixed, left as main and right as sub, and handedness
                    // depends on whether both are connected.
                    if ( ControllerClient.getType() == CV2_TYPE ) {
                            PLOG.I(TAG, "main controller changed  ControllerClient.getType() 4");
                            mainController = leftController;
                            subController = rightController;


                            boolean isbothConnect = !(leftController.getConnectState() == CVController.DISCONNECT || rightController.getConnectState() == CVController.DISCONNECT);
                            String str = "++++++++++  ";
                            if(isbothConnect) {
                                leftController.setHandness(1);
                                rightController.setHandness(0);
                                str += "msgThreadStart two controller connnect";
                            }else {
                                leftController.setHandness(mHandness);
                                rightController.setHandness(mHandness);
                                str += "msgThreadStart one controller disconnnect";
                            }
                            PLOG.D(TAG, str);
                    }else {

                        // Example: mainIndex 1 with system handness 0 makes right the main
                        // controller with handness 0 and gives left 1. A handness other than 0 or
                        // 1 leaves the sub controller's handedness untouched.
                        if (mainIndex == 0) {
                            mainController = leftController;
                            subController = rightController;

                            leftController.setHandness(mHandness);
                            if (mHandness == 0) {
                                rightController.setHandness(1);
                            } else if(mHandness == 1) {
                                rightController.setHandness(0);
                            }

                        } else if (mainIndex == 1) {
                            mainController = rightController;
                            subController = leftController;

                            rightController.setHandness(mHandness);
                            if(mHandness == 0) {
                                leftController.setHandness(1);
                            } else if(mHandness == 1){
                                leftController.setHandness(0);
                            }
                        } else {
                            PLOG.E(TAG, "getMainControllerIndex is " + mainIndex);
                        }
                    }

                    PLOG.I(TAG, "startUpdateThread: autoUpdate is " + autoUpdate + " mThread is " + updateThread);

                    // A thread is created only if none is running, so repeated thread-start
                    // messages reuse the same one.
                    if (autoUpdate) {

                        if (updateThread == null) {
                            updateThread = new UpdateThread();
                            updateThread.start();
                        }
                    }
                    if(listener != null) {
                        listener.onThreadStart();
                    }
                    break;
                case msgMainCtrChanged:
                    PLOG.I(TAG, "main controller changed ");


                    int mHandness2 = VrActivity.getPvrHandness(context);


                    if ( ControllerClient.getType() == CV2_TYPE) {
                            PLOG.I(TAG, "main controller changed  ControllerClient.getType() 4");


                            boolean isbothConnect = !(leftController.getConnectState() == CVController.DISCONNECT || rightController.getConnectState() == CVController.DISCONNECT);
                            String str = "++++++++++  ";
                            if(isbothConnect) {
                                leftController.setHandness(1);
                                rightController.setHandness(0);
                                str += "msgMainCtrChanged two controller connnect";
                            }else {
                                leftController.setHandness(mHandness2);
                                rightController.setHandness(mHandness2);
                                str += "msgMainCtrChanged one controller disconnnect";
                            }
                            PLOG.D(TAG, str);
                    }else {

                        // The serial number from onMainControllerSerialNumChanged is used as a
                        // controller index here.
                        int ctlIndex = msg.arg1;
                        if (ctlIndex == 0) {
                            mainController = leftController;
                            subController = rightController;

                            leftController.setHandness(mHandness2);
                            if (mHandness2 == 0) {
                                rightController.setHandness(1);
                            } else if(mHandness2 == 1) {
                                rightController.setHandness(0);
                            }

                        } else if (ctlIndex == 1) {
                            mainController = rightController;
                            subController = leftController;

                            rightController.setHandness(mHandness2);
                            if(mHandness2 == 0) {
                                leftController.setHandness(1);
                            } else if(mHandness2 == 1){
                                leftController.setHandness(0);
                            }
                        } else {
                            PLOG.E(TAG, "msgMainCtrChanged index is " + ctlIndex);
                        }

                        // Overrides the values set above: main gets the system handness and sub
                        // the opposite. For example, 1 gives main 1 and sub 0, and any other value
                        // gives main 0 and sub 1. For an index other than 0 or 1 the roles stay as
                        // they were but are still reassigned.
                        if((mHandness2==0) || (mHandness2==1)){
                            mainController.setHandness(mHandness2);
                            int subHandness = 1-mHandness2;
                            subController.setHandness(subHandness);
                        }else{
                            mainController.setHandness(0);
                            subController.setHandness(1);
                        }

                    }

                    // The listener receives msg.arg1 in both branches, even though only the
                    // non-CV2 branch reads it.
                    if(listener != null) {
                        listener.onMainControllerChanged(msg.arg1);
                    }
                    break;
            }
        }
    };


    /**
     * Polling loop owned by the manager; it reads the controller fields the handler also updates.
     */
    class UpdateThread extends Thread {
        // Volatile, so the loop sees the flag cleared from the main thread.
        public volatile boolean threadFlag = true;

        @Override
        public void run() {
            // Each pass updates both controllers, pushes both to the SDK, then sleeps 10 ms. An
            // interrupt is logged and the loop goes on while threadFlag holds.
            while(threadFlag) {
                // At the level PLOG sets on first use this debug line is not printed.
                PLOG.D(TAG, String.valueOf(mainController) + "  " + String.valueOf(leftController));

                leftController.updateData();
                rightController.updateData();

                leftController.set2sdk();
                rightController.set2sdk();
                try {
                    sleep(10);
                } catch (InterruptedException e) {
                    PLOG.E(TAG, "update thread sleep exception");
                }

            }
        }
    }

    /**
     * return the key event
     */
    public int[] getControllerKeyEventUEExt(int index) {
        // CV2 passes the index through unchanged. Otherwise 0 means main and any other value means
        // sub, mapped to the physical index, 0 for left and 1 for right. For example, if main is
        // right, index 0 becomes 1.
        int ind;
        if(ControllerClient.getType() == CV2_TYPE) {
            ind = index;
        }else {
            boolean left = (index == 0 ? mainController : subController) == leftController;
            if(left) ind = 0;
            else ind = 1;
        }
        return ControllerClient.getControllerKeyEventUnityExt(ind);
    }


}
